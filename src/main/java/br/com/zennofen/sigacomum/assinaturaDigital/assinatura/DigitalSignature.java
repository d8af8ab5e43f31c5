package br.com.zennofen.sigacomum.assinaturaDigital.assinatura;

import br.com.zennofen.framework.logging.Logger;
import br.com.zennofen.sigacomum.assinaturaDigital.enumeration.EnumOrientacaoRelatorio;
import br.com.zennofen.sigacomum.assinaturaDigital.exception.AssinaturaInvalidaException;
import br.com.zennofen.sigacomum.assinaturaDigital.utils.AssinaturaUtils;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.ExternalDigest;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PrivateKeySignature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.cert.Certificate;

public class DigitalSignature implements Serializable {

	private static final long serialVersionUID = 5851836669708456676L;
	private static final Logger LOGGER = Logger.getLogger(DigitalSignature.class);

	private static final float ALINHAMENTO_VERTICAL = 90;
	private static final int QTD_LINHAS_ASSINATURA = 3;
	private static final int QTD_CARACTERES_POR_LINHA_RETRATO = 250;
	private static final int QTD_CARACTERES_POR_LINHA_PAISAGEM = 170;

	/**
	 * Assina digitalmente o PDF e adiciona o texto visivel da assinatura na lateral da primeira pagina.
	 *
	 * @throws ProviderException
	 * @throws IOException
	 * @throws DocumentException
	 * @throws GeneralSecurityException
	 * @throws Exception
	 */
	public static byte[] assinar(File file, Provider prov, Certificate certificado, PrivateKey chavePrivada,
			PublicKey chavePublica, String nomeDataAssinatura, String assinaturasAnteriores, Boolean documentoJaAssinado,
			EnumOrientacaoRelatorio orientacaoRelatorio)
			throws IOException, ProviderException, DocumentException, GeneralSecurityException, Exception {

		// Verificar validade da assinatura
		byte[] arquivo = AssinaturaUtils.getFileBytes(file);
		byte[] assinatura = AssinaturaUtils.criarAssinatura(chavePrivada, arquivo);
		if (!AssinaturaUtils.verificarAssinatura(chavePublica, arquivo, assinatura)) {
			throw new AssinaturaInvalidaException();
		}

		FileInputStream fileIS = new FileInputStream(file);
		// Criar o pdf reader
		PdfReader pdfReader = new PdfReader(fileIS);

		// Dados retornados da assinatura digital
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		// Criar o Stamper / appearance
		PdfStamper stamper;
		// Se já tiver uma assinatura no documento
		if (documentoJaAssinado) {
		  stamper = PdfStamper.createSignature(pdfReader, output, '\0', null, true);
		} else {
			stamper = PdfStamper.createSignature(pdfReader, output, '\0');
		}
		PdfSignatureAppearance signAppearance = stamper.getSignatureAppearance();

		// Mensagem que vai aparecer na assinatura
		StringBuffer textoAssinaturaB = new StringBuffer();
		textoAssinaturaB.append("Este documento foi assinado digitalmente por ");
		// Se já tiver uma assinatura no documento
		if (documentoJaAssinado) {
			textoAssinaturaB.append(assinaturasAnteriores);
			textoAssinaturaB.append(", ");
		}
		textoAssinaturaB.append(nomeDataAssinatura);
		textoAssinaturaB.append(".");

		// Rectangle para o texto da assinatura
		Rectangle rectangle = new Rectangle(0, 0, 0, 0);
		rectangle.setBottom(0);
		rectangle.setLeft(0);

		// Rectangle com cor de fundo branco
		Rectangle rectangleBackGround = new Rectangle(0, 0, 0, 0);
		rectangleBackGround.setBottom(0);
		rectangleBackGround.setBackgroundColor(BaseColor.WHITE);

		if (orientacaoRelatorio.equals(EnumOrientacaoRelatorio.RETRATO)) {
		  // Tamanho A4 Retrato
			rectangle.setTop(842);
			rectangle.setRight(595);
			rectangleBackGround.setLeft(566);
			rectangleBackGround.setTop(842);
			rectangleBackGround.setRight(595);
		} else {
		  // Tamanho A4 Paisagem
			rectangle.setTop(595);
			rectangle.setRight(842);
			rectangleBackGround.setLeft(812);
			rectangleBackGround.setTop(595);
			rectangleBackGround.setRight(842);
		}
		// Adiciona o background na assinatura
		signAppearance.getLayer(0).rectangle(rectangleBackGround);
		// Seta as portas e a vizualizacao da assinatura
		signAppearance.getLayer(0).setBoundingBox(rectangleBackGround);

		// Adiciona o tamanho da fonte para a assinatura
		signAppearance.getLayer(2).setFontAndSize(BaseFont.createFont(), 7);

		// Inicia o texto da assinatura
		signAppearance.getLayer(2).beginText();

		//Escreve o texto
		if (orientacaoRelatorio.equals(EnumOrientacaoRelatorio.RETRATO)) {
		  // Tamanho A4 Retrato
			escreveTextoAssinatura(signAppearance.getLayer(2), textoAssinaturaB.toString(), 578, 30, orientacaoRelatorio);
		} else {
		  // Tamanho A4 Paisagem
			escreveTextoAssinatura(signAppearance.getLayer(2), textoAssinaturaB.toString(), 818, 40, orientacaoRelatorio);
		}
		// Termina o texto da assinatura
		signAppearance.getLayer(2).endText();

		// Seta as portas e a vizualizacao da assinatura
		signAppearance.getLayer(2).setBoundingBox(rectangle);

		signAppearance.setVisibleSignature(rectangle, 1, null);

		// Certificados que serpa usados no processo de criacao da assinatura digital
		Certificate[] certificates = new Certificate[] { certificado };

		ExternalDigest digest = new BouncyCastleDigest();
		ExternalSignature signature = new PrivateKeySignature(chavePrivada, "SHA-256", prov.getName());

		MakeSignature.signDetached(signAppearance, digest, signature, certificates, null, null, null, 0,
				MakeSignature.CryptoStandard.CADES);

		return output.toByteArray();

	}

	/**
	 * Escreve o texto da assinatura na vertical, quebrando em ate QTD_LINHAS_ASSINATURA linhas.
	 */
	public static void escreveTextoAssinatura(PdfTemplate layer, String textoAssinatura, float x, float y, EnumOrientacaoRelatorio orientacaoRelatorio) {

		int linhasEscritas = 0;
		int espacamentoLinhas = 8;
		int quantidadeCaracteres;

		if (orientacaoRelatorio.equals(EnumOrientacaoRelatorio.RETRATO)) {
		  // Tamanho A4 Retrato
			quantidadeCaracteres = QTD_CARACTERES_POR_LINHA_RETRATO;
		} else {
		  // Tamanho A4 Paisagem
			quantidadeCaracteres = QTD_CARACTERES_POR_LINHA_PAISAGEM;
		}

		// Escreve o texto de acordo com a quantidade de linhas
		do {

			int posicaoQuebraLinha;
			// Se ultrapassar a quantidade de letras por linha
			if (textoAssinatura.length() > quantidadeCaracteres) {
				posicaoQuebraLinha = textoAssinatura.lastIndexOf(" ", quantidadeCaracteres);
			} else {
				posicaoQuebraLinha = textoAssinatura.length();
			}
			String textoAS = textoAssinatura.substring(0, posicaoQuebraLinha);
			// Seta o tamanha do texto com a quantidade de linhas
			layer.showTextAligned(Element.ALIGN_LEFT, textoAS, x + (linhasEscritas * espacamentoLinhas), y, ALINHAMENTO_VERTICAL);
			textoAssinatura = textoAssinatura.substring(posicaoQuebraLinha, textoAssinatura.length());

		} while ((++linhasEscritas < QTD_LINHAS_ASSINATURA) && (textoAssinatura.length() > 0));

	}

	/**
	 * Gera a assinatura PKCS7 do conteudo informado; retorna null em caso de erro.
	 */
	public static byte[] assinarPKCS7(PrivateKey privateKey, Certificate[] certificates, byte[] conteudoAssinar) {
		
		byte[] result = null;
		
		try {
			PKCS7SignedData pkcs7 = new PKCS7SignedData(privateKey, certificates, getAlgoritimo(privateKey));
			byte[] arquivo = "".getBytes();
			pkcs7.update(arquivo, 0, arquivo.length);			
			result = pkcs7.getEncoded(conteudoAssinar);
		} catch(Exception e) {
			LOGGER.error(e);
		}

		return result;
		
	}
	
	public static String getAlgoritimo(PrivateKey privateKey) {

		String algoritimo;

		if (privateKey.getAlgorithm().equals("RSA")) {
			algoritimo = "SHA-256";
		} else {
			algoritimo = "SHA-256";
		}

		return algoritimo;

	}

}
