/*
 * Calls DigitalSignature directly with an in-memory RSA pair and a self-signed certificate, using
 * the SunRsaSign provider instead of a token. It covers a visible PDF signature, rejection of a
 * public key from another pair, and encapsulated PKCS#7 output, including the null result when
 * there is no private key.
 */
package br.com.zennofen.sigacomum.assinaturaDigital.assinatura;

import static br.com.zennofen.sigacomum.assinaturaDigital.TesteUtils.criarPdf;
import static br.com.zennofen.sigacomum.assinaturaDigital.TesteUtils.verificarPKCS7;
import static br.com.zennofen.sigacomum.assinaturaDigital.TesteUtils.verificarPdf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.itextpdf.text.PageSize;

import br.com.zennofen.sigacomum.assinaturaDigital.enumeration.EnumOrientacaoRelatorio;
import br.com.zennofen.sigacomum.assinaturaDigital.exception.AssinaturaInvalidaException;

public class DigitalSignatureTest {

	private static KeyPair chaves;
	private static Certificate certificado;

	@BeforeClass
	public static void criarCertificado() throws Exception {
		// Key size is the provider default; any RSA size works for these tests.
		chaves = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name nome = new X500Name("CN=FULANO:123");
		// Self-signed, with subject equal to issuer and serial 1. It is valid from now for
		// 86400000 ms, which is 24 hours, and is signed with SHA256withRSA.
		certificado = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(nome, BigInteger.ONE,
				new Date(), new Date(System.currentTimeMillis() + 86400000L), nome, chaves.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(chaves.getPrivate())));
	}

	@Test
	public void assinaPdfComChavesEmMaos() throws Exception {
		// The given name/date text ends up inside the stamp sentence that verificarPdf returns.
		// The null and false arguments mean there are no earlier signatures to list.
		byte[] pdf = DigitalSignature.assinar(criarPdf(PageSize.A4), Security.getProvider("SunRsaSign"), certificado,
				chaves.getPrivate(), chaves.getPublic(), "FULANO em 01/01/2026", null, false, EnumOrientacaoRelatorio.RETRATO);

		assertTrue(verificarPdf(pdf, certificado, 1).contains("(Este documento foi assinado digitalmente por FULANO em 01/01/2026.)"));
	}

	/**
	 * Passes only if assinar throws AssinaturaInvalidaException when the public key comes from a
	 * different pair than the private key.
	 */
	@Test(expected = AssinaturaInvalidaException.class)
	public void recusaChavePublicaQueNaoCorrespondeAPrivada() throws Exception {
		KeyPair outras = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		DigitalSignature.assinar(criarPdf(PageSize.A4), Security.getProvider("SunRsaSign"), certificado,
				chaves.getPrivate(), outras.getPublic(), "FULANO", null, false, EnumOrientacaoRelatorio.RETRATO);
	}

	@Test
	public void assinaPKCS7ERetornaNullQuandoNaoAssina() throws Exception {
		byte[] conteudo = "conteudo a assinar".getBytes();
		byte[] pkcs7 = DigitalSignature.assinarPKCS7(chaves.getPrivate(), new Certificate[] { certificado }, conteudo);

		assertArrayEquals(conteudo, verificarPKCS7(pkcs7, certificado));
		// A null private key yields null instead of an exception.
		assertNull(DigitalSignature.assinarPKCS7(null, new Certificate[] { certificado }, conteudo));
	}

}
