#!/usr/bin/env bash
# Stand-in do token PKCS#11 (eToken, SERASA, SafeNet): cria do zero tokens SoftHSM (softhsm2)
# com chave RSA e certificado, e as configs SunPKCS11 que os apontam (para DLL_ALADIN e afins).
# Uso: bash stubs/softhsm-token.sh [pasta]   (padrao: target/softhsm; PIN 1234)
#   <pasta>/softhsm2.conf  vai em SOFTHSM2_CONF
#   <pasta>/valido.cfg     token com certificado valido
#   <pasta>/expirado.cfg   token com certificado expirado
set -eu
dir=$(realpath -m "${1:-target/softhsm}")
rm -rf "$dir"; mkdir -p "$dir/tokens"
printf 'directories.tokendir = %s/tokens\nobjectstore.backend = file\n' "$dir" > "$dir/softhsm2.conf"
export SOFTHSM2_CONF=$dir/softhsm2.conf

token() { # nome, opcoes de validade do keytool
	slot=$(softhsm2-util --init-token --free --label "$1" --so-pin 123456 --pin 1234 | grep -o '[0-9]*$')
	printf 'name = %s\nlibrary = /usr/lib/softhsm/libsofthsm2.so\nslot = %s\n' "$1" "$slot" > "$dir/$1.cfg"
	keytool -genkeypair -keystore NONE -storetype PKCS11 -addprovider SunPKCS11 -providerArg "$dir/$1.cfg" \
		-storepass 1234 -alias titular -keyalg RSA -keysize 2048 \
		-dname "CN=NOME DO TITULAR:12345678900, OU=AR Teste, O=ICP-Brasil, C=BR" "${@:2}"
}
token valido -validity 365
token expirado -startdate -2d -validity 1
