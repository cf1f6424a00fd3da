package com.s.app.xml.message;

/**
 * AppData报文外壳
 */
@com.p.a.a.d(a = ProtocolConstants.APP_DATA_TAG)
class AppDataEnvelope{

	public static final String TYPE_REQUEST = "Request";
	public static final String TYPE_RESPONSE = "Response";
	
	public AppDataEnvelope(){
	}

	@com.p.a.a.d(a = ProtocolConstants.MAC_TAG)
	private String mac;
	
	@com.p.a.a.d(a = ProtocolConstants.HEAD_TAG)
	private MessageHead head;
	
	@com.p.a.a.d(a = ProtocolConstants.BODY_TAG)
	private String body;
	
	@com.p.a.a.d(a = "type")
	@com.p.a.a.f
	private String type = TYPE_REQUEST;
	
	public String getMac(){
		return mac;
	}

	public void setHead(MessageHead inHead){
		this.head = inHead;
	}
	
	public void setMac(String inMac){
		this.mac = inMac;
	}
	
	public String getBody(){
		return body;
	}

	public MessageHead getHead(){
		return this.head;
	}
	
	public void setBody(String inBody){
		this.body = inBody;
	}
}
