/*
 * Tests the AssinaturaUtils helpers. They load a public key from MIME Base64, sign and verify with
 * SHA-256 while rejecting an MD5 signature, and search for a provider by trying the known DLL
 * config fields in turn until one works.
 */
package br.com.zennofen.sigacomum.assinaturaDigital.utils;

import static br.com.zennofen.sigacomum.assinaturaDigital.TesteUtils.configToken;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;

public class AssinaturaUtilsTest {

	@Test
	public void assinaturaVerificaComChavePublicaEmBase64() throws Exception {
		KeyPair chaves = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The MIME encoder breaks lines every 76 characters, so the loader gets Base64 with line
		// breaks in it.
		PublicKey chavePublica = AssinaturaUtils.carregarChavePublica(Base64.getMimeEncoder().encodeToString(chaves.getPublic().getEncoded()));
		byte[] dados = "dados assinados".getBytes();
		byte[] assinatura = AssinaturaUtils.criarAssinatura(chaves.getPrivate(), dados);

		assertTrue(AssinaturaUtils.verificarAssinatura(chavePublica, dados, assinatura));
		assertFalse(AssinaturaUtils.verificarAssinatura(chavePublica, "dados alterados".getBytes(), assinatura));

		// Assinatura com SHA-256; MD5 e recusado
		Signature sha256 = Signature.getInstance("SHA256withRSA");
		sha256.initVerify(chavePublica);
		sha256.update(dados);
		// An independent SHA256withRSA verifier accepting the signature shows that criarAssinatura
		// signs with SHA-256 and RSA.
		assertTrue(sha256.verify(assinatura));
		Signature md5 = Signature.getInstance("MD5withRSA");
		md5.initSign(chaves.getPrivate());
		md5.update(dados);
		// An MD5withRSA signature over the same data, from the same key, must fail verification.
		assertFalse(AssinaturaUtils.verificarAssinatura(chavePublica, dados, md5.sign()));
	}

	@Test
	public void providerTentaAsDllsConhecidasEmSequencia() throws Exception {
		// Kept so the field can be restored, which lets the last assertion see every candidate
		// fail.
		String safenet = AssinaturaUtils.DLL_SAFENET;
		// ALADIN e SERASA ficam nos padroes do Windows, inutilizaveis aqui
		AssinaturaUtils.DLL_SAFENET = configToken("valido");
		// Succeeds although the earlier fields do not work, so the search moves on past failing
		// entries.
		assertNotNull(AssinaturaUtils.getProvider());

		AssinaturaUtils.DLL_SAFENET = safenet;
		// With no usable config left, the search ends in ProviderException.
		assertThrows(ProviderException.class, AssinaturaUtils::getProvider);
	}

}
