/*
 * Holds one order as private fields with getters and setters. It also holds a list of FoodOrder
 * entries, which starts empty. Only OrderAdapter reads it here: the id, creation time, price,
 * status code and phone. The other fields are stored and returned unchanged, with no checks or
 * conversions.
 */
package com.dordemex.application.data;

import java.util.ArrayList;
import java.util.List;

public class OrderData
{
	/**
	 * OrderAdapter shows this as the order number.
	 */
	private int oid;
	private float orderprice;
	/**
	 * Seconds stored as a string. OrderAdapter parses it with Long.valueOf and multiplies by 1000,
	 * so it must hold digits only.
	 */
	private String order_ctime;
	/**
	 * OrderAdapter labels codes 0 and 2 through 6. Any other value shows an empty status.
	 */
	private int orderstatus;
	private int ordercount;
	private int zhekou;
	private float pay;
	private int paytype;
	private int ucount;
	private int uid;
	private String uname;
	private int pid;
	private float shopspay;
	private String shopname;
	private int gid;
	private String order_endtime;
	private String print_time;
	private String print_name;
	
	private String morecontent;
	private String otel;
	private String oman;
	private String oaddress;
	private String ordersource;
	private int couponid;
	private String order_dtime;
	private int arid;
	private String pname;
	/**
	 * OrderAdapter treats the literal string "null" as no number yet. It then shows waiting text
	 * and does not dial.
	 */
	private String ptel;
	private String atel;
		

	/**
	 * Starts as an empty ArrayList, so getFoodOrderList returns a non-null list unless
	 * setFoodOrderList is given null.
	 */
	private List<FoodOrder> foodOrderList = new ArrayList<FoodOrder>();

	/**
	 * Returns the stored list itself, so a caller adding to it changes this order's list.
	 */
	public List<FoodOrder> getFoodOrderList()
	{
		return foodOrderList;
	}

	public void setFoodOrderList(List<FoodOrder> foodOrderList)
	{
		// Stores the reference passed in, so later changes to that list by the caller show here
		// too.
		this.foodOrderList = foodOrderList;
	}

	public int getOid()
	{
		return oid;
	}

	public void setOid(int oid)
	{
		this.oid = oid;
	}

	public float getOrderprice()
	{
		return orderprice;
	}

	public void setOrderprice(float orderprice)
	{
		this.orderprice = orderprice;
	}

	public String getOrder_ctime()
	{
		return order_ctime;
	}

	public void setOrder_ctime(String order_ctime)
	{
		this.order_ctime = order_ctime;
	}

	public int getOrderstatus()
	{
		return orderstatus;
	}

	public void setOrderstatus(int orderstatus)
	{
		this.orderstatus = orderstatus;
	}

	public int getOrdercount()
	{
		return ordercount;
	}

	public void setOrdercount(int ordercount)
	{
		this.ordercount = ordercount;
	}

	public int getZhekou()
	{
		return zhekou;
	}

	public void setZhekou(int zhekou)
	{
		this.zhekou = zhekou;
	}

	public float getPay()
	{
		return pay;
	}

	public void setPay(float pay)
	{
		this.pay = pay;
	}

	public int getPaytype()
	{
		return paytype;
	}

	public void setPaytype(int paytype)
	{
		this.paytype = paytype;
	}

	public int getUcount()
	{
		return ucount;
	}

	public void setUcount(int ucount)
	{
		this.ucount = ucount;
	}

	public int getUid()
	{
		return uid;
	}

	public void setUid(int uid)
	{
		this.uid = uid;
	}

	public String getUname()
	{
		return uname;
	}

	public void setUname(String uname)
	{
		this.uname = uname;
	}

	public int getPid()
	{
		return pid;
	}

	public void setPid(int pid)
	{
		this.pid = pid;
	}

	public float getShopspay()
	{
		return shopspay;
	}

	public void setShopspay(float shopspay)
	{
		this.shopspay = shopspay;
	}

	public String getShopname()
	{
		return shopname;
	}

	public void setShopname(String shopname)
	{
		this.shopname = shopname;
	}

	public int getGid()
	{
		return gid;
	}

	public void setGid(int gid)
	{
		this.gid = gid;
	}

	public String getOrder_endtime() {
		return order_endtime;
	}

	public void setOrder_endtime(String order_endtime) {
		this.order_endtime = order_endtime;
	}

	public String getPrint_time() {
		return print_time;
	}

	public void setPrint_time(String print_time) {
		this.print_time = print_time;
	}

	public String getPrint_name() {
		return print_name;
	}

	public void setPrint_name(String print_name) {
		this.print_name = print_name;
	}

	public String getMorecontent() {
		return morecontent;
	}

	public void setMorecontent(String morecontent) {
		this.morecontent = morecontent;
	}

	public String getOtel() {
		return otel;
	}

	public void setOtel(String otel) {
		this.otel = otel;
	}

	public String getOman() {
		return oman;
	}

	public void setOman(String oman) {
		this.oman = oman;
	}

	public String getOaddress() {
		return oaddress;
	}

	public void setOaddress(String oaddress) {
		this.oaddress = oaddress;
	}

	public String getOrdersource() {
		return ordersource;
	}

	public void setOrdersource(String ordersource) {
		this.ordersource = ordersource;
	}

	public int getCouponid() {
		return couponid;
	}

	public void setCouponid(int couponid) {
		this.couponid = couponid;
	}

	public String getOrder_dtime() {
		return order_dtime;
	}

	public void setOrder_dtime(String order_dtime) {
		this.order_dtime = order_dtime;
	}

	public int getArid() {
		return arid;
	}

	public void setArid(int arid) {
		this.arid = arid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getPtel() {
		return ptel;
	}

	public void setPtel(String ptel) {
		this.ptel = ptel;
	}

	public String getAtel() {
		return atel;
	}

	public void setAtel(String atel) {
		this.atel = atel;
	}

}
