/* Stand-in for the LINE SDK (a sign-in service, which no registry serves). */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
