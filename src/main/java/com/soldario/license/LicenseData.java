package com.soldario.license;

import java.util.Date;

/**
 * Licence of the chart library, as read from its licence file. This build ships no licence file
 * and no reader for one, so no LicenseData exists and the chart shows the missing-licence notice.
 */
public interface LicenseData {
    /** @return true while the licence is in force. */
    boolean isValid();

    /** @return the date the licence ends. */
    Date getExpirationDate();

    /** @return the kind of licence, e.g. "Trial". */
    String getLicenceType();
}
