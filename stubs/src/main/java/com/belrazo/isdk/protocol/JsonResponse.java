// Stand-in for the maker's binder SDK response (com.belrazo.isdk.protocol.JsonResponse): a code type, an error
// code and description on failure, and the payload on success.
package com.belrazo.isdk.protocol;

public class JsonResponse {
    public enum ResponseCodeType {
        SUCCESS, INVALID_REQUEST, UNAUTHORIZED, NOT_FOUND, CONFLICT, SERVER_ERROR
    }

    private final ResponseCodeType codeType;
    private final int errorCode;
    private final String errorDescription;
    private final JsonResponseData datas;

    private JsonResponse(ResponseCodeType codeType, int errorCode, String errorDescription, JsonResponseData datas) {
        this.codeType = codeType;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.datas = datas;
    }

    public static JsonResponse success(JsonResponseData datas) {
        return new JsonResponse(ResponseCodeType.SUCCESS, 0, null, datas);
    }

    public static JsonResponse error(ResponseCodeType type, int errorCode, String description) {
        return new JsonResponse(type, errorCode, description, null);
    }

    public ResponseCodeType getCodeType() {
        return codeType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public JsonResponseData getDatas() {
        return datas;
    }

    @Override
    public String toString() {
        return "JsonResponse{" + codeType + (codeType == ResponseCodeType.SUCCESS ? ", " + datas
                : ", " + errorCode + " " + errorDescription) + "}";
    }
}
