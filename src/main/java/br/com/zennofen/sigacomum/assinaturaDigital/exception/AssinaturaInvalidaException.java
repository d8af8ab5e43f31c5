/*
 * Checked exception for a rejected signature, carrying an optional message, cause and string
 * parameter array that getParams and setParams read and replace as passed.
 */
package br.com.zennofen.sigacomum.assinaturaDigital.exception;

/**
 * Exception para tratar assinaturas invalidas.
 */
public class AssinaturaInvalidaException extends Exception {
	
	private static final long serialVersionUID = 1L;	
	private String[] params;

	public AssinaturaInvalidaException(){
		super();		
	}
	
	public AssinaturaInvalidaException(String message, Throwable cause){
		super(message, cause);		
	}
	
	/**
	 * A single String argument picks the message constructor instead, because Java tries
	 * non-varargs overloads first, so params are set here only for zero, two or more strings, or
	 * an array.
	 */
	public AssinaturaInvalidaException(String ... params){
	super();
		this.params = params;		
	}
	
	public AssinaturaInvalidaException(String message, Throwable cause, String ...params){
		super(message, cause);
		this.params = params;		
	}
	
	public AssinaturaInvalidaException(String message) {
		super(message);	
	}
	
	public AssinaturaInvalidaException(Throwable cause){
		super(cause);
	}

	/**
	 * @return the params
	 */
	public String[] getParams() {
		return params;
	}

	/**
	 * @param params the params to set
	 */
	public void setParams(String ...params) {
		this.params = params;
	}
}
