package br.com.zennofen.sigacomum.assinaturaDigital.assinatura;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Assinatura PKCS#7 (CMS SignedData) com o conteudo encapsulado e a cadeia de certificados.
 * A assinatura e feita pela JCA, de modo que a chave de um token assina no proprio token.
 */
public class PKCS7SignedData {

	private final PrivateKey chavePrivada;
	private final Certificate[] certificados;
	private final String algoritimoHash;
	private final ByteArrayOutputStream conteudo = new ByteArrayOutputStream();

	public PKCS7SignedData(PrivateKey chavePrivada, Certificate[] certificados, String algoritimoHash) {
		this.chavePrivada = chavePrivada;
		this.certificados = certificados;
		this.algoritimoHash = algoritimoHash;
	}

	/**
	 * Adiciona bytes ao conteudo a ser assinado.
	 */
	public void update(byte[] dados, int inicio, int tamanho) {
		conteudo.write(dados, inicio, tamanho);
	}

	/**
	 * Adiciona o conteudo informado e retorna o PKCS#7 (DER) com o conteudo encapsulado.
	 */
	public byte[] getEncoded(byte[] conteudoAssinar)
			throws IOException, GeneralSecurityException, OperatorCreationException, CMSException {
		update(conteudoAssinar, 0, conteudoAssinar.length);

		ContentSigner assinador = new JcaContentSignerBuilder(algoritimoHash.replace("-", "") + "with" + chavePrivada.getAlgorithm())
				.build(chavePrivada);

		CMSSignedDataGenerator gerador = new CMSSignedDataGenerator();
		gerador.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(assinador, (X509Certificate) certificados[0]));
		gerador.addCertificates(new JcaCertStore(Arrays.asList(certificados)));

		return gerador.generate(new CMSProcessableByteArray(conteudo.toByteArray()), true).getEncoded(ASN1Encoding.DER);
	}

}
