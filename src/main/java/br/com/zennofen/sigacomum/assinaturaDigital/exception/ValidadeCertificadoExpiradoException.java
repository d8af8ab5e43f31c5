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
	
	public ValidadeCertificadoExpiradoException(String message, Throwable arg1){
		super(message, arg1);		
	}
	
	public ValidadeCertificadoExpiradoException(String ... params){
	super();
		this.params = params;		
	}
	
	public ValidadeCertificadoExpiradoException(String message, Throwable arg1, String ...params){
		super(message, arg1);
		this.params = params;		
	}
	
	public ValidadeCertificadoExpiradoException(String message) {
		super(message);	
	}
	
	public ValidadeCertificadoExpiradoException(Throwable message){
		super(message);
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
