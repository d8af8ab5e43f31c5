/*
 * Static helpers for digital signatures: loading a PKCS#11 token provider by trying three driver
 * configurations in turn, signing and verifying bytes with SHA256withRSA, rebuilding an RSA public
 * key from Base64 text, picking a key alias from a keystore, reading a file into memory and
 * formatting a signing time. The only shared state is the public configuration strings, and
 * getProvider is the one method that calls another, starting getSunPKCS11 at attempt 1.
 */
package br.com.zennofen.sigacomum.assinaturaDigital.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AuthProvider;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;

import sun.security.pkcs11.SunPKCS11;

public class AssinaturaUtils {

  /**
   * All three configurations use the token name eToken and differ only in the driver library;
   * being public and not final, they can be reassigned before getSunPKCS11 reads them.
   */
  public static String DLL_ALADIN = "name = eToken\n"
      + "library =  C:/Windows/System32/eTPKCS11.dll\n" + "showInfo = true";

  public static String DLL_SERASA = "name = eToken\n"
      + "library =  C:/Windows/System32/aetpkss1.dll\n" + "showInfo = true";

  public static String DLL_SAFENET = "name = eToken\n"
      + "library =  C:/Windows/System32/dkck201.dll\n" + "showInfo = true";

  public static Provider getProvider() throws Exception {
    Provider provider = getSunPKCS11(DLL_ALADIN, 1);
    // Para forçar uma nova autenticacao
    AuthProvider ap = (AuthProvider) provider;
    ap.logout();
    // Registration comes after logout; if a provider with the same name is already installed,
    // addProvider leaves the list unchanged.
    Security.addProvider(provider);
    return provider;
  }

  /**
   * Carrega o provider PKCS11, tentando as DLLs conhecidas em sequencia
   * (ALADIN, SERASA, SAFENET) ate a terceira tentativa.
   */
  public static SunPKCS11 getSunPKCS11(String tokenInfo, int tentativa)
      throws ProviderException {
    SunPKCS11 sunPKCS11 = null;
    try {
      // The leading "--" makes configure read the rest as configuration text rather than a file
      // path, returning a new provider from the installed SunPKCS11 one.
      sunPKCS11 = (SunPKCS11) Security.getProvider("SunPKCS11").configure("--" + tokenInfo);
    } catch (ProviderException | InvalidParameterException e) {
      // Attempt 1 (ALADIN) failing leads to SERASA as attempt 2, then SAFENET as attempt 3, whose
      // failure is wrapped and thrown; a failure at any other attempt number falls through and
      // returns null.
      if (tentativa >= 3) {
        throw new ProviderException(e);
      }
      if (tentativa == 1) {
        return getSunPKCS11(DLL_SERASA, 2);
      }
      if (tentativa == 2) {
        return getSunPKCS11(DLL_SAFENET, 3);
      }
    }
    return sunPKCS11;

  }

  /**
   * Verifica a assinatura.
   * 
   * @param chave
   * @param buffer
   * @param assinado
   * @return
   * @throws Exception
   */
  public static boolean verificarAssinatura(PublicKey chave, byte[] buffer,
      byte[] assinado) throws Exception {
    Signature assinatura = Signature.getInstance("SHA256withRSA");

    // verify returns false on a mismatch but throws SignatureException when the signature bytes
    // are badly encoded.
    assinatura.initVerify(chave);
    assinatura.update(buffer);

    return assinatura.verify(assinado);
  }

  /**
   * Cria a assinatura a partir do buffer de bytes.
   * 
   * @param chavePrivada
   * @param buffer
   * @return
   * @throws Exception
   */
  public static byte[] criarAssinatura(PrivateKey chavePrivada, byte[] buffer)
      throws Exception {
    Signature assinatura = Signature.getInstance("SHA256withRSA");

    // initSign rejects a private key that does not fit SHA256withRSA with InvalidKeyException.
    assinatura.initSign(chavePrivada);
    assinatura.update(buffer, 0, buffer.length);

    return assinatura.sign();
  }

  public static PublicKey carregarChavePublica(String chavePublicaBase64)
      throws IOException, InvalidKeySpecException, NoSuchAlgorithmException {
    PublicKey publicKey = null;
    byte pkBytes[];
    try {
      // The MIME decoder skips line breaks and other non-alphabet characters, so wrapped Base64
      // decodes; the bytes must form an X.509 SubjectPublicKeyInfo for the RSA factory.
      pkBytes = Base64.getMimeDecoder().wrap(new ByteArrayInputStream(chavePublicaBase64.getBytes())).readAllBytes();
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      EncodedKeySpec spec = new X509EncodedKeySpec(pkBytes);
      publicKey = keyFactory.generatePublic(spec);
      return publicKey;
    } catch (IOException e) {
      throw e;
    } catch (InvalidKeySpecException e) {
      throw e;
    } catch (NoSuchAlgorithmException e) {
      throw e;
    }
  }

  public static String getAlias(KeyStore keyStore) throws KeyStoreException {
    Enumeration<String> aliases;
    aliases = keyStore.aliases();
    // Starting empty means a keystore with no key entries yields an empty alias instead of null.
    String alias = "";
    String elementoCorrente = null;
    while (aliases.hasMoreElements()) {
      elementoCorrente = aliases.nextElement();
      // Certificate-only entries are skipped and the first key entry in enumeration order wins.
      if (keyStore.isKeyEntry(elementoCorrente)) {
        alias = elementoCorrente;
        break;
      }
    }
    return alias;
  }

  public static byte[] getFileBytes(File file) throws IOException {
    ByteArrayOutputStream ous = null;
    InputStream ios = null;
    try {
      byte[] buffer = new byte[1024];
      ous = new ByteArrayOutputStream();
      ios = new FileInputStream(file);
      int read = 0;
      while ((read = ios.read(buffer)) != -1) {
        ous.write(buffer, 0, read);
      }
    } finally {
      try {
        if (ous != null) {
          ous.close();
        }
      } catch (IOException e) {
        throw e;
      }
      try {
        if (ios != null) {
          ios.close();
        }
      } catch (IOException e) {
        throw e;
      }
    }

    // Reading after close works because closing a ByteArrayOutputStream does not affect its data.
    return ous.toByteArray();

  }

  public static String getDataAssinaturaFormatada(Date dataAssinatura)
      throws Exception {

    // New formatters per call avoid sharing the non-thread-safe SimpleDateFormat; both use the JVM
    // default time zone, giving day/month/year, "às", then 24-hour time.
    DateFormat dataf = new SimpleDateFormat("dd/MM/yyyy");
    DateFormat horaf = new SimpleDateFormat("HH:mm:ss");
    return dataf.format(dataAssinatura) + " \u00e0s " + horaf.format(dataAssinatura);

  }

}
