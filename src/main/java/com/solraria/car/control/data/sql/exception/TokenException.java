package com.solraria.car.control.data.sql.exception;

/**
 * Exception triggered during a token request (add, remove, ...)
 */
public class TokenException extends Exception {
    public TokenException(String message) {
        super(message);
    }


}
