/*
 * Declares account operations: setting session and refresh tokens, email and password login and
 * registration whose outcome arrives through a StatusCallback, and logout by auth method name.
 */
package experiments.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AccountService {
    void setSessionToken(@Nullable String token);

    void setRefreshToken(@Nullable String refreshToken);

    void login(@Nullable String userEmail, @Nullable String userPassword, @NotNull StatusCallback callback);

    void register(@Nullable String userEmail, @Nullable String userPassword, @NotNull StatusCallback callback);

    void logout(@NotNull String authMethod);
}
