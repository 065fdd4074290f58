package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

public class RatingRequest extends AndroidRequest {

    private String email;
    private String password;
    private String code;
    private String rating;
    private String comment;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getComment() {
        return comment;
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
