package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a game UI call that takes one amount: 0 the bank balance, 2 the ride earnings.
 */
public final class BankBalanceRunnable implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final double amount;

    public BankBalanceRunnable(NvEventQueueActivity activity, double amount, int kind) {
        this.activity = activity;
        this.amount = amount;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NvEventQueueActivity.invokeUpdateBankBalance(activity, amount);
                break;
            default:
                NvEventQueueActivity.callSetUberEarnings(activity, amount);
        }
    }
}
