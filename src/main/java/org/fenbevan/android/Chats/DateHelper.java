/*
 * Gives the current time, used as a message's date.
 */
package org.fenbevan.android.Chats;

import java.util.Date;

public class DateHelper {
    public static Date now() {
        return new Date();
    }
}
