package com.solraria.car.control.data.sql.exception;

/**
 * Exception triggered during a vehicle request (add, remove, ...)
 */
public class VehicleException extends Exception {
    public VehicleException(String message) {
        super(message);
    }


}
