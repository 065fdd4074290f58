/*
 * Adds rating and comment, both as strings, to the parameters that RideRequest writes.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

public class RatingRequest extends RideRequest {

    private String rating;
    private String comment;

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    protected void addParams(Map<String, Object> params) {
        // Runs first so that RideRequest's parameters are included; without it only rating and
        // comment would be written.
        super.addParams(params);
        put(params, "rating", rating);
        put(params, "comment", comment);
    }
}
