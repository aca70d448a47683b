/*
 * Generic reply envelope holding a status string, a message and a typed data payload.
 */
package app.json;

public class ApiResponse<T> {

    private String status;
    private String message;
    private T data;

    public String getMessage() {
        return message;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public T getData() {
        return data;
    }

    /**
     * Exact, case-sensitive comparison: "SUCCESS" or "success" gives false, and status must be set
     * before this is called.
     */
    public boolean isSuccess() {
        return status.contentEquals("Success");
    }
}
