/*
 * Shared fixtures for the tests. It supplies the token PIN and the expected holder text, reads
 * token config files, builds a one-page PDF, and checks signed PDFs and PKCS#7 blobs. The static
 * block registers the BouncyCastle provider when the class loads, before any verifying method
 * runs.
 */
package br.com.zennofen.sigacomum.assinaturaDigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.security.cert.Certificate;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.security.PdfPKCS7;

/**
 * Apoio aos testes: PDF de entrada, configs do SoftHSM (stubs/softhsm-token.sh) e conferencia das assinaturas.
 */
public class TesteUtils {

	/**
	 * PIN used to log into the test token, both in the key store load and in every signing call.
	 */
	public static final String PIN = "1234";
	/**
	 * Expected holder text. TokenAccessTest uses it as the literal start of a regex, which works
	 * because it has no regex metacharacters.
	 */
	public static final String TITULAR = "NOME DO TITULAR:12345678900";

	static {
		// A verificacao de assinaturas do iText 5 usa o provider do BouncyCastle
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Returns the text of the config file, not a path; for example configToken("valido") reads
	 * target/softhsm/valido.cfg. Callers assign that text to the AssinaturaUtils DLL fields.
	 */
	public static String configToken(String nome) throws Exception {
		return Files.readString(Path.of("target/softhsm", nome + ".cfg"));
	}

	/**
	 * Builds a one-paragraph PDF with the given page size in a temp file. Passing a rotated
	 * rectangle gives a landscape page.
	 */
	public static File criarPdf(Rectangle pagina) throws Exception {
		File file = File.createTempFile("documento", ".pdf");
		Document documento = new Document(pagina);
		PdfWriter.getInstance(documento, new FileOutputStream(file));
		documento.open();
		documento.add(new Paragraph("Documento de teste"));
		documento.close();
		return file;
	}

	/**
	 * Verifica cada assinatura do PDF com o certificado informado e retorna o texto dos streams do PDF.
	 */
	public static String verificarPdf(byte[] pdf, Certificate certificado, int quantidadeAssinaturas) throws Exception {
		PdfReader reader = new PdfReader(pdf);
		AcroFields campos = reader.getAcroFields();
		// Checks the field count before the loop, so a missing or extra signature fails even if
		// the remaining ones verify.
		assertTrue(campos.getSignatureNames().size() == quantidadeAssinaturas);
		for (String nome : campos.getSignatureNames()) {
			// Parses the PKCS#7 of this field; verify() then checks it against the bytes the
			// signature covers.
			PdfPKCS7 assinatura = campos.verifySignature(nome);
			assertTrue(assinatura.verify());
			assertTrue(assinatura.getSigningCertificate().equals(certificado));
			// The widget of every signature must sit on the first page.
			assertTrue(campos.getFieldPositions(nome).get(0).page == 1);
		}
		StringBuilder texto = new StringBuilder();
		// Object 0 is the head of the xref free list, so the loop starts at 1 and runs up to the
		// last object number. Stream bytes come back decoded and are read as ISO-8859-1, one char
		// per byte, so callers can search for a PDF string literal such as "(Este documento ...)".
		for (int i = 1; i < reader.getXrefSize(); i++) {
			PdfObject objeto = reader.getPdfObject(i);
			if (objeto instanceof PRStream) {
				texto.append(new String(PdfReader.getStreamBytes((PRStream) objeto), "ISO-8859-1"));
			}
		}
		return texto.toString();
	}

	/**
	 * Verifica o PKCS#7 com o certificado informado e retorna o conteudo encapsulado.
	 */
	public static byte[] verificarPKCS7(byte[] pkcs7, Certificate certificado) throws Exception {
		CMSSignedData dados = new CMSSignedData(pkcs7);
		// Only the first signer is checked; the blobs under test carry one.
		SignerInformation assinante = dados.getSignerInfos().getSigners().iterator().next();
		assertEquals(CMSAlgorithm.SHA256.getId(), assinante.getDigestAlgOID());
		assertTrue(assinante.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificado.getPublicKey())));
		// getSignedContent is present only when the content is encapsulated, which every signer
		// tested here produces.
		return (byte[]) dados.getSignedContent().getContent();
	}

}
