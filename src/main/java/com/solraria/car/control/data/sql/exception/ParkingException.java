package com.solraria.car.control.data.sql.exception;

/**
 * Exception triggered during a parking request (add, remove, ...)
 */
public class ParkingException extends Exception {
    public ParkingException(String message) {
        super(message);
    }


}
