/*
 * Holds the target's name and typed reason for a global ban that still waits for a category.
 */
package com.fenrolor.banbucket;

public class AwaitingBan {
private String banuser;
private String reason;

public AwaitingBan(String user,String reason){
	this.banuser=user;
	this.reason=reason;
}

public String getUser(){
	return this.banuser;
}
public String getReason(){
	return this.reason;
}

}
