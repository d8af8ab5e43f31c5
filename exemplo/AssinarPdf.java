import br.com.zennofen.sigacomum.assinaturaDigital.assinatura.TokenAccess;
import br.com.zennofen.sigacomum.assinaturaDigital.enumeration.EnumOrientacaoRelatorio;
import br.com.zennofen.sigacomum.assinaturaDigital.utils.AssinaturaUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Exemplo: assina um PDF no token SoftHSM criado por stubs/softhsm-token.sh.
 * Uso: AssinarPdf PIN entrada.pdf saida.pdf RETRATO|PAISAGEM ["assinaturas anteriores"]
 */
public class AssinarPdf {

	public static void main(String[] args) throws Exception {
		// Aponta a primeira DLL conhecida para o SoftHSM
		AssinaturaUtils.DLL_ALADIN = Files.readString(Path.of("target/softhsm/valido.cfg"));

		boolean documentoJaAssinado = args.length > 4;
		byte[] pdf = TokenAccess.processarDadosAssinatura(args[0], new File(args[1]), documentoJaAssinado ? args[4] : null,
				documentoJaAssinado, EnumOrientacaoRelatorio.valueOf(args[3]));

		Files.write(Path.of(args[2]), pdf);
		System.out.println(TokenAccess.nameDateSignature());
	}

}
