/*
 * Points the token lookup at a token whose certificate has expired. It then expects
 * ValidadeCertificadoExpiradoException from both TokenAccess entry points: signing a PDF and
 * signing raw bytes into PKCS#7.
 */
package br.com.zennofen.sigacomum.assinaturaDigital.assinatura;

import static br.com.zennofen.sigacomum.assinaturaDigital.TesteUtils.PIN;
import static br.com.zennofen.sigacomum.assinaturaDigital.TesteUtils.configToken;
import static br.com.zennofen.sigacomum.assinaturaDigital.TesteUtils.criarPdf;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import com.itextpdf.text.PageSize;

import br.com.zennofen.sigacomum.assinaturaDigital.enumeration.EnumOrientacaoRelatorio;
import br.com.zennofen.sigacomum.assinaturaDigital.exception.ValidadeCertificadoExpiradoException;
import br.com.zennofen.sigacomum.assinaturaDigital.utils.AssinaturaUtils;

/**
 * Token SoftHSM com certificado expirado: numa JVM propria, pois TokenAccess guarda o provider.
 */
public class CertificadoExpiradoTest {

	@Test
	public void recusaCertificadoExpirado() throws Exception {
		// Assigned before the first TokenAccess call, because TokenAccess keeps the provider once
		// it is obtained.
		AssinaturaUtils.DLL_ALADIN = configToken("expirado");

		assertThrows(ValidadeCertificadoExpiradoException.class, () -> TokenAccess.processarDadosAssinatura(PIN,
				criarPdf(PageSize.A4), null, false, EnumOrientacaoRelatorio.RETRATO));
		// The rejection is expected whatever the content, so a single byte is enough.
		assertThrows(ValidadeCertificadoExpiradoException.class, () -> TokenAccess.processarDadosAssinatura(PIN, new byte[] { 1 }));
	}

}
