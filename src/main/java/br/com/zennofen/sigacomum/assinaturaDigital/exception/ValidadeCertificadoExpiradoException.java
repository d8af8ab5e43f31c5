/*
 * Checked exception for an expired certificate, holding an optional message and cause plus a
 * string array that stays null unless a params constructor or setParams fills it.
 */
package br.com.zennofen.sigacomum.assinaturaDigital.exception;

/**
 * Exception para tratar erros de validade em certificados.
 */
public class ValidadeCertificadoExpiradoException extends Exception {

	private static final long serialVersionUID = 1L;	
	private String[] params;

	public ValidadeCertificadoExpiradoException(){
		super();		
	}
	
	public ValidadeCertificadoExpiradoException(String message, Throwable cause){
		super(message, cause);		
	}
	
	/**
	 * One plain String argument resolves to the message constructor, not this one; two strings or
	 * an explicit array land here and become params.
	 */
	public ValidadeCertificadoExpiradoException(String ... params){
	super();
		this.params = params;		
	}
	
	public ValidadeCertificadoExpiradoException(String message, Throwable cause, String ...params){
		super(message, cause);
		this.params = params;		
	}
	
	public ValidadeCertificadoExpiradoException(String message) {
		super(message);	
	}
	
	public ValidadeCertificadoExpiradoException(Throwable cause){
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
