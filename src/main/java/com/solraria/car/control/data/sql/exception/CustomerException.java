package com.solraria.car.control.data.sql.exception;

/**
 * Exception triggered during a customer request (add, remove, ...)
 */
public class CustomerException extends Exception {
    public CustomerException(String message) {
        super(message);
    }


}
