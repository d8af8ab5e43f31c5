package br.com.zennofen.sigacomum.assinaturaDigital.enumeration;

/**
 * Enumerador para definir as ORIENTACOES de impressão de um Relatório
 * RETRATO = portrait
 * PAISAGEM = landscape
 */
public enum EnumOrientacaoRelatorio {
	
	PAISAGEM, RETRATO
}
