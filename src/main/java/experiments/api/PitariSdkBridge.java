/*
 * Connects to the Pitari SDK: reads stored values by key, sends a message map under a key and may
 * throw JSONException, loads or refreshes authorization from a token and verifier, and
 * initializes, with OnCompleteListener reporting completion.
 */
package experiments.api;

import com.valvilio.pitari.presentation.OnCompleteListener;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

public interface PitariSdkBridge {
    @Nullable
    String getStoredValue(@NotNull String key);

    void sendMessage(@NotNull String key, @NotNull Map<String, Object> messageMap) throws JSONException;

    void loadAuthorization(@Nullable String token, @Nullable String verifier, int type, boolean flag, @NotNull OnCompleteListener listener);

    void refreshAuthorization(@Nullable String token, @Nullable String verifier, int type, boolean flag, @NotNull OnCompleteListener listener);

    void initialize(@NotNull OnCompleteListener listener);
}
