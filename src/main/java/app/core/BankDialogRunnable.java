package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts the bank screen to the Flutter side.
 */
public final class BankDialogRunnable implements Runnable {
    public final NvEventQueueActivity activity;
    public final String image;
    public final String pass;
    public final int money;
    public final String data;

    public BankDialogRunnable(NvEventQueueActivity activity, String image, String pass, int money, String data) {
        this.activity = activity;
        this.image = image;
        this.pass = pass;
        this.money = money;
        this.data = data;
    }

    @Override
    public void run() {
        NvEventQueueActivity.invokeShowBank(activity, image, pass, money, data);
    }
}
