/*
 * XStream mapping for the AppData root element, used by AbstractResponse to read the Mac, Head and
 * Body children and the type attribute of a received message.
 */
package com.s.app.xml.message;

/**
 * AppData报文外壳
 */
@com.thoughtworks.xstream.annotations.XStreamAlias(value = ProtocolConstants.APP_DATA_TAG)
class AppDataEnvelope{

	public static final String TYPE_REQUEST = "Request";
	public static final String TYPE_RESPONSE = "Response";
	
	public AppDataEnvelope(){
	}

	@com.thoughtworks.xstream.annotations.XStreamAlias(value = ProtocolConstants.MAC_TAG)
	private String mac;
	
	@com.thoughtworks.xstream.annotations.XStreamAlias(value = ProtocolConstants.HEAD_TAG)
	private MessageHead head;
	
	/**
	 * Mapped as plain text, so the encrypted body arrives undecoded for AbstractResponse to
	 * decrypt.
	 */
	@com.thoughtworks.xstream.annotations.XStreamAlias(value = ProtocolConstants.BODY_TAG)
	private String body;
	
	/**
	 * Read from the element's type attribute rather than from a child element.
	 */
	@com.thoughtworks.xstream.annotations.XStreamAlias(value = "type")
	@com.thoughtworks.xstream.annotations.XStreamAsAttribute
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
