package host;

import com.jalnozo.devtech.NvEventQueueActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The engine's command entry (NvEventQueueActivity.sendCommand): records the chat commands the game is sent. */
@Implements(NvEventQueueActivity.class)
public class EngineCommands extends ShadowActivity {
    public static final List<String> sent = new CopyOnWriteArrayList<>();

    @Implementation
    protected void sendCommand(String command) {
        sent.add(command);
    }
}
