#!/usr/bin/env bash
# Makes the test certificates and keys of this folder with openssl (valid until 2048).
set -euo pipefail
cd "$(dirname "$0")"
D=8000
cnf() { printf '[v3]\nbasicConstraints=critical,%s\nkeyUsage=critical,%s\n%s\n' "$1" "$2" "${3:-}"; }
ca() { # name key-file cn
  openssl req -new -x509 -sha1 -days $D -key $2 -subj "/O=Test/CN=$3" -out $1.pem \
    -extensions v3 -config <(printf '[req]\ndistinguished_name=dn\n[dn]\n'; cnf CA:TRUE keyCertSign,cRLSign)
}
leaf() { # name key-file cn ca-name usage [extra]
  openssl req -new -key $2 -subj "/O=Test/CN=$3" -out $1.csr -config <(printf '[req]\ndistinguished_name=dn\n[dn]\n')
  openssl x509 -req -sha1 -days $D -in $1.csr -CA $4.pem -CAkey $4.key -set_serial $RANDOM -out $1.pem \
    -extensions v3 -extfile <(cnf CA:FALSE $5 "${6:-}")
  rm $1.csr
}
openssl genrsa -traditional -out rsa-ca.key 1024
openssl genrsa -traditional -out rsa.key 1024
openssl genrsa -traditional -out client.key 1024
openssl genpkey -genparam -algorithm DSA -pkeyopt dsa_paramgen_bits:1024 -pkeyopt dsa_paramgen_q_bits:160 -out dsa.param
openssl genpkey -paramfile dsa.param -out dsa-ca.p8 && openssl dsa -in dsa-ca.p8 -out dsa-ca.key
openssl genpkey -paramfile dsa.param -out dsa.p8 && openssl dsa -in dsa.p8 -out dsa.key
rm dsa.param dsa-ca.p8 dsa.p8
openssl ecparam -name sect163k1 -genkey -noout -out ec-ca.key
openssl ecparam -name sect163k1 -genkey -noout -out ec.key
ca rsa-ca rsa-ca.key "RSA CA"
ca dsa-ca dsa-ca.key "DSA CA"
ca ec-ca ec-ca.key "EC CA"
leaf rsa rsa.key localhost rsa-ca digitalSignature,keyEncipherment
leaf dsa dsa.key localhost dsa-ca digitalSignature
leaf ec ec.key localhost ec-ca digitalSignature,keyAgreement
leaf sgc rsa.key localhost rsa-ca digitalSignature,keyEncipherment "extendedKeyUsage=serverAuth,2.16.840.1.113730.4.1"
leaf client client.key "Test Client" rsa-ca digitalSignature,keyEncipherment
# the DSA leaf signed with SHA-256
openssl x509 -x509toreq -in dsa.pem -signkey dsa.key | openssl x509 -req -sha256 -days $D -CA dsa-ca.pem -CAkey dsa-ca.key -set_serial $RANDOM -out dsa-sha256.pem
# the client identity as the library reads it: chain, then the key encrypted with password "secret"
{ cat client.pem rsa-ca.pem
  openssl pkcs8 -topk8 -v1 PBE-MD5-DES -iter 2048 -passout pass:secret -in client.key -provider legacy -provider default
} > client-identity.pem
rm client.key
# a certificate that expired in 2021
mkdir -p ca.tmp && touch ca.tmp/index.txt
openssl ca -batch -config <(printf '[ca]\ndefault_ca=c\n[c]\ndir=ca.tmp\ndatabase=ca.tmp/index.txt\nnew_certs_dir=ca.tmp\nserial=ca.tmp/serial\npolicy=p\ndefault_md=sha1\n[p]\nCN=supplied\n') \
  -cert rsa-ca.pem -keyfile rsa-ca.key -create_serial -startdate 200101000000Z -enddate 210101000000Z -notext \
  -in <(openssl req -new -key rsa.key -subj "/CN=expired" -config <(printf '[req]\ndistinguished_name=dn\n[dn]\n')) -out expired.pem
rm -r ca.tmp
