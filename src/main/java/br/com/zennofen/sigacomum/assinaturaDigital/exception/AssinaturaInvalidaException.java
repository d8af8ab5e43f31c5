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
	
	public AssinaturaInvalidaException(String message, Throwable arg1){
		super(message, arg1);		
	}
	
	public AssinaturaInvalidaException(String ... params){
	super();
		this.params = params;		
	}
	
	public AssinaturaInvalidaException(String message, Throwable arg1, String ...params){
		super(message, arg1);
		this.params = params;		
	}
	
	public AssinaturaInvalidaException(String message) {
		super(message);	
	}
	
	public AssinaturaInvalidaException(Throwable message){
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
