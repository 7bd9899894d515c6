/*
 * Holds the intent extra keys read from incoming push messages and the sender id passed to the GCM
 * base service constructor.
 */
package net.lordarel.app_43249.gcm;

public final class Config {

    // Extras
    public static final String C2DM_ACCOUNT_EXTRA = "account_name";
    public static final String C2DM_MESSAGE_EXTRA = "message";
    public static final String C2DM_TITLE_EXTRA = "title";
    public static final String C2DM_QUEUE_ID = "queue_id";
    public static final String C2DM_ACTION_EXTRA = "action";

    // GCM sender id
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

}
