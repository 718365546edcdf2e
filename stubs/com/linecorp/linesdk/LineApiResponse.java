/* Stand-in for the LINE SDK (a sign-in service, which no registry serves). */
package com.linecorp.linesdk;

/**
 * Error data here is a plain String, where the LINE SDK gives a LineApiError object.
 */
public class LineApiResponse<R> {
    private final LineApiResponseCode responseCode;
    private final R responseData;
    private final String errorData;

    public LineApiResponse(LineApiResponseCode responseCode, R responseData, String errorData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.errorData = errorData;
    }

    public boolean isSuccess() {
        return responseCode == LineApiResponseCode.SUCCESS;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public R getResponseData() {
        return responseData;
    }

    public String getErrorData() {
        return errorData;
    }
}
