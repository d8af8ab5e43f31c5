package br.com.zennofen.sigacomum.assinaturaDigital.assinatura;

import br.com.zennofen.sigacomum.assinaturaDigital.enumeration.EnumOrientacaoRelatorio;
import br.com.zennofen.sigacomum.assinaturaDigital.exception.ValidadeCertificadoExpiradoException;
import br.com.zennofen.sigacomum.assinaturaDigital.utils.AssinaturaUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

public class TokenAccess implements Serializable {

	private static final long serialVersionUID = 1130822727447249435L;

	private static Provider provider;
	private static String nameSignature;
	private static String dateSignature;

	public static Provider getProvider() {
		if (provider == null) {
			try {
				provider = AssinaturaUtils.getProvider();
			} catch (Exception e) {
				throw new ProviderException();
			}
		}
		return provider;
	}

	/**
	 * @throws ProviderException
	 * @throws IOException
	 * @throws GeneralSecurityException
	 * @throws Exception
	 */
	public static byte[] processarDadosAssinatura(String password, File file, String assinaturasAnteriores,
			Boolean documentoJaAssinado, EnumOrientacaoRelatorio orientacaoRelatorio)
			throws IOException, ProviderException, GeneralSecurityException, Exception {

		KeyStore keyStore = KeyStore.getInstance("PKCS11", getProvider());
		keyStore.load(null, password.toCharArray());

		// Pega o certificado correto
		String alias = AssinaturaUtils.getAlias(keyStore);

		// Certificado utilizado para assinatura
		Certificate certificado = keyStore.getCertificate(alias);

		// Pega o certificado
		byte[] encoded = certificado.getEncoded();

		// Transforma o certificado em X509CertImpl
		X509CertImpl certImpl = new X509CertImpl(encoded);

		// Pega as informaçoes do certificado para exibir o common name. Exemplo:
		// CN=NOME DO TITULAR:CPF, OU=Autenticado por
		// AR-AC - AVISO: E' crime divulgar ou utilizar indevidamente esta informacao.
		// (Lei 12.737/2012), OU=AR AC SERASA RFB, O=ICP-Brasil, C=BR
		X509CertInfo certInfo = (X509CertInfo) certImpl.get("x509.info");
		X500Name x500Name = (X500Name) certInfo.get("subject");
		// Salva o nome do cara extraido da assinatura
		nameSignature = x500Name.getCommonName();

		// Pega a data da validade do certicado
		Date dataValidadeCertificado = certImpl.getNotAfter();

		// Verifica se a data de validade do certificado expirou
		if (dataValidadeCertificado.before(new Date())) {
			throw new ValidadeCertificadoExpiradoException();
		}

		// Pega a chave privada do token
		PrivateKey chavePrivada = (PrivateKey) keyStore.getKey(alias, password.toCharArray());

		// Pega a chave publica
		PublicKey chavePublica = certImpl.getPublicKey();

		// Pega a data formatada
		dateSignature = AssinaturaUtils.getDataAssinaturaFormatada(new Date());

		return DigitalSignature.assinar(file, provider, certificado, chavePrivada, chavePublica,
				nameDateSignature(), assinaturasAnteriores, documentoJaAssinado, orientacaoRelatorio);

	}
	
	/**
	 * @throws ProviderException
	 * @throws IOException
	 * @throws GeneralSecurityException
	 * @throws Exception
	 */
	public static byte[] processarDadosAssinatura(String password, byte[] conteudoAssinar)
			throws IOException, ProviderException, GeneralSecurityException, Exception {		

		KeyStore keyStore = KeyStore.getInstance("PKCS11", getProvider());
		keyStore.load(null, password.toCharArray());

		// Pega o certificado correto
		String alias = AssinaturaUtils.getAlias(keyStore);

		// Certificado utilizado para assinatura
		Certificate certificado = keyStore.getCertificate(alias);
		
		//Pega uma cadeia de certificados
		Certificate[] certificates = keyStore.getCertificateChain(alias);

		// Pega o certificado
		byte[] encoded = certificado.getEncoded();

		// Transforma o certificado em X509CertImpl
		X509CertImpl certImpl = new X509CertImpl(encoded);

		// Pega as informaçoes do certificado para exibir o common name. Exemplo:
		// CN=NOME DO TITULAR:CPF, OU=Autenticado por
		// AR-AC - AVISO: E' crime divulgar ou utilizar indevidamente esta informacao.
		// (Lei 12.737/2012), OU=AR AC SERASA RFB, O=ICP-Brasil, C=BR
		X509CertInfo certInfo = (X509CertInfo) certImpl.get("x509.info");
		X500Name x500Name = (X500Name) certInfo.get("subject");
		// Salva o nome do cara extraido da assinatura
		nameSignature = x500Name.getCommonName();

		// Pega a data da validade do certicado
		Date dataValidadeCertificado = certImpl.getNotAfter();

		// Verifica se a data de validade do certificado expirou
		if (dataValidadeCertificado.before(new Date())) {
			throw new ValidadeCertificadoExpiradoException();
		}

		// Pega a chave privada do token
		PrivateKey chavePrivada = (PrivateKey) keyStore.getKey(alias, password.toCharArray());		

		return DigitalSignature.assinarPKCS7(chavePrivada, certificates, conteudoAssinar);
		
	}
	
	public static String nameDateSignature() {
		return nameSignature + " em " + dateSignature;
	}
	
}
