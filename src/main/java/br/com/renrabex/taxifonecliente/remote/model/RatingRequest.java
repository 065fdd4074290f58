package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

public class RatingRequest extends AndroidRequest {

    private String email;
    private String password;
    private String code;
    private String rating;
    private String comment;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    protected void addParams(Map<String, Object> params) {
        put(params, "email", email);
        put(params, "password", password);
        put(params, "code", code);
        put(params, "rating", rating);
        put(params, "comment", comment);
    }
}
