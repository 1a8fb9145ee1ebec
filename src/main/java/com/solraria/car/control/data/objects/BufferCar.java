/*
 * Serializable holder whose getPlateNumber returns the plate number field, which starts null;
 * nothing in this class assigns it.
 */
package com.solraria.car.control.data.objects;

import java.io.Serializable;

public class BufferCar implements Serializable
{
	private static final long serialVersionUID = -1591178902558088760L;
	private String plateNumber = null;
	
	public BufferCar()
	{
		
	}
	public BufferCar(String buffer)
	{
		setBuffer(buffer);
	}
	public void setBuffer(String buffer)
	{
	}
	
	public String getPlateNumber()
	{
		return plateNumber;
	}
}
