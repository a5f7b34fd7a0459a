package at.lorlerex.radiofm1.models;

public class VotingResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
