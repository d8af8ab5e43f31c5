/*
 * Stand-in do framework de logging externo (nao disponivel em nenhum repositorio):
 * so os membros que este projeto usa, registrando via java.util.logging.
 */
package br.com.zennofen.framework.logging;

import java.util.logging.Level;

public class Logger {

	private final java.util.logging.Logger logger;

	private Logger(java.util.logging.Logger logger) {
		this.logger = logger;
	}

	public static Logger getLogger(Class<?> classe) {
		return new Logger(java.util.logging.Logger.getLogger(classe.getName()));
	}

	public void error(Throwable e) {
		logger.log(Level.SEVERE, e.getMessage(), e);
	}

}
