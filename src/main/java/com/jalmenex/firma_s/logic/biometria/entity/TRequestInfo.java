/*
 * JPA entity storing one row per recorded request in t_request_info: method, URI, device,
 * addresses, duration and status. Lombok generates accessors, equals, hashCode and both standard
 * constructors.
 */
package com.jalmenex.firma_s.logic.biometria.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Entity
@Table(name = "t_request_info")
@NoArgsConstructor
@AllArgsConstructor
public class TRequestInfo implements Serializable{

	/**
	 * IDENTITY leaves id null until the database assigns it on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	@Column(name = "local_name")
	private String localName;
	
	private String method;
	
	@Column(name = "type_device")
	private String typeDevice;
	
	@Column(name = "local_ip")
	private String localIp;
	
	@Column(name = "origin_navigator")
	private String originNavigator;
	
	private String uri;
	
	@Column(name = "remote_address")
	private String remoteAddress;
	
	/**
	 * The column is spelled excution_time, so native SQL must use that name while JPQL uses
	 * executionTime.
	 */
	@Column(name = "excution_time")
	private Long executionTime;
	
	private Integer status;
	
	@Column(name = "created_at")
	private LocalDateTime createdAt;
	
	/**
	 * Sets every field except id and createdAt; createdAt stays null unless set through its
	 * setter.
	 */
	public TRequestInfo(
			String localName,
			String method, 
			String typeDevice,
			String localIp, 
			String originNavigator,
			String uri,
			String remoteAddress, 
			Long executionTime,
			Integer status) {
		super();
		this.localName = localName;
		this.method = method;
		this.typeDevice = typeDevice;
		this.localIp = localIp;
		this.originNavigator = originNavigator;
		this.uri = uri;
		this.executionTime = executionTime;
		this.status = status;
		this.remoteAddress = remoteAddress;
	}
		
}
