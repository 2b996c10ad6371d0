/*
 * Task names are the enum constant names, so ACTIVATE_CORE maps back to TaskId.ACTIVATE_CORE.
 */
package io.seltavex.android.sdk.task;

public class PcoTaskName
{
    public enum TaskId
    {
        INVALID,
        ACTIVATE_CORE,
        USER_LOGIN,
        CENTRAL_PROVIDER,
    }

    public static final String ACTIVATE_CORE = TaskId.ACTIVATE_CORE.name();
    public static final String USER_LOGIN = TaskId.USER_LOGIN.name();
    public static final String CENTRAL_PROVIDER = TaskId.CENTRAL_PROVIDER.name();

    public static TaskId getTaskId(String taskName)
    {
        TaskId re_result;
        try {
            // valueOf is case-sensitive and throws for unknown or null names; both are caught, so
            // "activate_core" yields INVALID.
            re_result = TaskId.valueOf(taskName);
        } catch (Exception e) {
            re_result = TaskId.INVALID;
        }

        return re_result;
    }

}
