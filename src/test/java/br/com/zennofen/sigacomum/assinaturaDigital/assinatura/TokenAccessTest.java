/*
 * Runs the token path end to end against a token whose certificate is valid. Class setup selects
 * that token's config and logs in through the TokenAccess provider. It keeps the certificate of
 * the alias that AssinaturaUtils.getAlias picks, and every signature is later compared against it.
 * The tests sign portrait and landscape PDFs, append a second signature to an already signed PDF,
 * and wrap raw bytes in PKCS#7.
 */
package br.com.zennofen.sigacomum.assinaturaDigital.assinatura;

import static br.com.zennofen.sigacomum.assinaturaDigital.TesteUtils.PIN;
import static br.com.zennofen.sigacomum.assinaturaDigital.TesteUtils.TITULAR;
import static br.com.zennofen.sigacomum.assinaturaDigital.TesteUtils.configToken;
import static br.com.zennofen.sigacomum.assinaturaDigital.TesteUtils.criarPdf;
import static br.com.zennofen.sigacomum.assinaturaDigital.TesteUtils.verificarPKCS7;
import static br.com.zennofen.sigacomum.assinaturaDigital.TesteUtils.verificarPdf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;

import org.junit.BeforeClass;
import org.junit.Test;

import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;

import br.com.zennofen.sigacomum.assinaturaDigital.enumeration.EnumOrientacaoRelatorio;
import br.com.zennofen.sigacomum.assinaturaDigital.utils.AssinaturaUtils;

/**
 * Assinaturas no token SoftHSM com certificado valido (stubs/softhsm-token.sh).
 */
public class TokenAccessTest {

	private static Certificate certificado;

	@BeforeClass
	public static void apontarParaSoftHSM() throws Exception {
		AssinaturaUtils.DLL_ALADIN = configToken("valido");
		KeyStore keyStore = KeyStore.getInstance("PKCS11", TokenAccess.getProvider());
		// A PKCS#11 key store has no input stream; a null stream with the PIN logs into the token.
		keyStore.load(null, PIN.toCharArray());
		certificado = keyStore.getCertificate(AssinaturaUtils.getAlias(keyStore));
	}

	/**
	 * nameDateSignature is read right after signing and holds the holder plus date and time of
	 * that signature, for example holder " em " dd/mm/yyyy " às " hh:mm:ss. The stamp in the PDF
	 * must contain exactly that text.
	 */
	private static void assinarPdf(Rectangle pagina, EnumOrientacaoRelatorio orientacao) throws Exception {
		byte[] pdf = TokenAccess.processarDadosAssinatura(PIN, criarPdf(pagina), null, false, orientacao);
		String nomeData = TokenAccess.nameDateSignature();
		assertTrue(nomeData.matches(TITULAR + " em \\d\\d/\\d\\d/\\d{4} \u00e0s \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(verificarPdf(pdf, certificado, 1).contains("(Este documento foi assinado digitalmente por " + nomeData + ".)"));
	}

	@Test
	public void assinaPdfRetratoEPaisagem() throws Exception {
		assinarPdf(PageSize.A4, EnumOrientacaoRelatorio.RETRATO);
		// rotate() swaps width and height, so the landscape page pairs with PAISAGEM.
		assinarPdf(PageSize.A4.rotate(), EnumOrientacaoRelatorio.PAISAGEM);
	}

	@Test
	public void acrescentaSegundaAssinatura() throws Exception {
		File pdf = criarPdf(PageSize.A4);
		// Overwrites the temp file with the signed bytes, so the second call starts from a PDF
		// that already has one signature.
		Files.write(pdf.toPath(), TokenAccess.processarDadosAssinatura(PIN, pdf, null, false, EnumOrientacaoRelatorio.RETRATO));
		// Saved now, because the next signing call changes what nameDateSignature returns.
		String primeira = TokenAccess.nameDateSignature();

		byte[] assinadoDuasVezes = TokenAccess.processarDadosAssinatura(PIN, pdf, primeira, true, EnumOrientacaoRelatorio.RETRATO);

		// Both fields must verify against the same certificate. The stamp lists the earlier
		// name/date, then ", ", then the new one.
		assertTrue(verificarPdf(assinadoDuasVezes, certificado, 2).contains("(Este documento foi assinado digitalmente por "
				+ primeira + ", " + TokenAccess.nameDateSignature() + ".)"));
	}

	@Test
	public void assinaBytesEmPKCS7() throws Exception {
		byte[] conteudo = "conteudo a assinar".getBytes();
		// The token signs the bytes into an encapsulated PKCS#7, and verificarPKCS7 also checks
		// that SHA-256 was used.
		assertArrayEquals(conteudo, verificarPKCS7(TokenAccess.processarDadosAssinatura(PIN, conteudo), certificado));
	}

}
