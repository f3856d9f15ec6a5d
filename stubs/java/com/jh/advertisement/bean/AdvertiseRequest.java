// Stand-in for the maker's ad library (com.jh.advertisement, not served by any registry): the
// wrapper object that carries an AdvertiseRequestDTO as "dto" in the request JSON.
package com.jh.advertisement.bean;

public class AdvertiseRequest {
	private AdvertiseRequestDTO dto;

	public void setDto(AdvertiseRequestDTO dto) {
		this.dto = dto;
	}
}
