package com.solraria.car.control.data.sql.exception;

/**
 * Exception triggered during a booking request (add, remove, ...)
 */
public class BookingException extends Exception {
    public BookingException(String message) {
        super(message);
    }


}
