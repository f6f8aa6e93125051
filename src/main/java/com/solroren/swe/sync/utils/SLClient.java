package com.solroren.swe.sync.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Pair;

import com.solroren.swe.sync.client.SecurityProvider;
import com.solroren.swe.sync.net.R;
import com.solroren.swe.sync.transport.LicenseCert;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SLClient {
    private static final String serverKeyPublicExp = "dZh67Q==";
    private static final String serverKeyPublicModulus = "nhuc4OAOpmapEdLKyqPOZppnksW0T94EtffuHb6t0wbzS0JdSRG/kdFm3YAS4rfUYYfy1B0/jsX0ZeJQrANa/JQ9b3QRywsO+uYVbImZZEi32PpiHQaJBYK8xdaGzs7c/VNFH3STw0NZ8rsVWvUk3DiYcaieG+IphNnZLuPxoL0=";
    private static final String clientKeyPublicExp = "AQAB";
    private static final String clientKeyPublicModulus = "1UIkhyyv2bBa6YWimskSrCI9NpyR7RFpTojFhyAuNoSLeRdO1mcIYTZVGqeNb56jbDTwg+q4yOeyBvyqdjjYcXcCtKNri4Cytx1R6jsSLh2krVl8TOlceF9mtxNybpuDJ1bF+8cvX5rvHVSTQrUe+O0X5ftSNjsEAdtKQ++igkU=";
    private static final String checkLicenseMethod = "checkLicense3";

    private PublicKey serverPk;
    private X509Certificate cert;
    private String mmuId;
    private String orgsId;
    private String name;
    private String projId;
    private License license;
    private String newLicense;
    private String appVer;
    private long currentDelta;

    public static Result checkLicense(final String type, Version newVersion, SecurityProvider provider, LicenseCert newCert, boolean lastDayOffline) {
        LicenseCert cert = newCert;

        try {
            if (newCert == null) {
                cert = provider.getLsCertificate(type);
            } else {
                provider.setLsCertificate(type, newCert);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (cert != null) {
            try {
                String license = provider.getLicense(type);
                final SLClient client = new SLClient(cert.mmuId, cert.orgsId, cert.name, cert.cert, license, newVersion.toString());
                return client.check(lastDayOffline, new Runnable() {
                    public void run() {
                        provider.saveLicense(type, client.getNewLicense());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return lastDayOffline ? Result.LastDay : Result.CertificateBroken;
    }

    public SLClient(String mmuId, String orgsId, String name, byte[] certBytes, String license, String appVer) {
        this.mmuId = mmuId;
        this.orgsId = orgsId;
        this.name = name;
        this.appVer = appVer;

        if (certBytes != null) {
            try {
                currentDelta = SNTP.getDeltaTime();

                serverPk = KeyFactory.getInstance("RSA").generatePublic(
                        new RSAPublicKeySpec(
                                new BigInteger(1, Base64.decode(serverKeyPublicModulus, Base64.DEFAULT)),
                                new BigInteger(1, Base64.decode(serverKeyPublicExp, Base64.DEFAULT))));

                cert = parseCert(certBytes);
                projId = (cert != null) ? bin2hex(cert.getExtensionValue("2.5.29.14")).substring(8) : "";

                setLicense(license);
            } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                e.printStackTrace();
            }
        }
    }

    public static void test(final Context ctx) {
        new Thread(new Runnable() {
            public void run() {
                SLClient.init(ctx);
                new SLClient("F873D147-F8FB-451A-BEFB-F9930D2112FA", "3A1EDE49-A4CE-49D2-8D49-C6B4EB8DABF0", "test", hex2bin("3082020C30820175A003020102020101300D06092A864886F70D01010505003016311430120603550403130B536F667453657276654253301E170D3136303530343133303034345A170D3436303530343133303033355A3015311330110603550403130A53616C6573576F726B7330819F300D06092A864886F70D010101050003818D0030818902818100B33AD053AA6FD8DFCD5A45B8C8B244CDE5C575D025B4BF72EE9C78EFE2B0C9840404769EB2E6C02EAFC53572FB8E37D701007B14B54D6B09DB5C4A6D26B8992628E9CBC1EAC4AC0F432925F20CA124AA9C8FCDB1ADC684765CB089061B467D2D18AD92D58C266D3806793EB801FE55B7F7313A8456F7153D61946A5FBC0B05670203010001A36B3069301F0603551D0104183016801476BC9C0598034B24E476A6D4C5226D570198658D300D0603551D0E040604040000000130370603551D120430302E862C687474703A2F2F6B65656C2E736F66747365727665696E632E636F6D2F53574C6963656E73652F636865636B300D06092A864886F70D0101050500038181001D47667B5A58491DCB7AB8B108CEB60C3A3CF5EEA71A96070BA192D0B8B7F86849DEC4D5550B8BDD183B8B7A2C3127E4B15474FDD10EF5EDFC695F8D712587472866E024E7A8E721C240410E7789518270E27A2E42783B3A7CBC49C3F52DA2ED94E8E1938F24A5EE869D2559352488E57665E9072B7A9369C78ADA9C9F3A5F30"), "1D47667B5A58491DCB7AB8B108CEB60C3A3CF5EEA71A96070BA192D0B8B7F86849DEC4D5550B8BDD183B8B7A2C3127E4B15474FDD10EF5EDFC695F8D712587472866E024E7A8E721C240410E7789518270E27A2E42783B3A7CBC49C3F52DA2ED94E8E1938F24A5EE869D2559352488E57665E9072B7A9369C78ADA9C9F3A5F30\u00017A3E3754281B122CF9EAF2F8EB03C183CFFD478D359074E08D0446C6EBF7CC913A99584B06F0A9B6B8EC1E929EEA72907AF8D9EF5195DBC8BF9B53CBB528D832AB8604CDE76D3A61EAB6189BAB2ED597A46BE8D923D69930BEFEC905694047D4C73E599F0FCD97385E9E028B637F4E2FA5D340D5896F800B84A447C794ED2649320412202CD0F087BAB91AA7333728C1157C049DA990C84721250893C0101907012080FC1A9A715D3DB77B24BF8BC0F8E65D1046", "1.0.0.0");
            }
        }).start();
    }

    private X509Certificate parseCert(byte[] certBytes) {
        X509Certificate cert = null;
        try {
            CertificateFactory f = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) f.generateCertificate(new ByteArrayInputStream(certBytes));

            cert.verify(serverPk);
        } catch (CertificateException | NoSuchAlgorithmException | NoSuchProviderException | SignatureException | InvalidKeyException e) {
            e.printStackTrace();
            cert = null;
        }

        return cert;
    }

    public String getProjectId() {
        return projId;
    }

    public void setLicense(String license) {
        this.license = new License(license, serverPk, (int) (currentDelta / 1000));
    }

    public Result check(boolean lastDayOffline, final Runnable onNewLicense) {
        if (cert == null) {
            return lastDayOffline ? Result.LastDay : Result.CertificateBroken;
        }

        Result res = license.check();
        if (res.getId() < Result.LastDay.getId()) newLicense = "";

        if (res.getId() >= 0 || lastDayOffline) {
            if (res.getId() > Result.LastDay.getId() && bin2hex(cert.getSignature()).equalsIgnoreCase(license.certSignature) && !license.dropCoin()) {
                res = Result.AllOk;
            } else {
                new Thread(new Runnable() {
                    public void run() {
                        if (requestLicense() == Result.AllOk && newLicense != null) {
                            onNewLicense.run();
                        }
                    }
                }).start();
            }
        } else {
            res = requestLicense();
            if (res == Result.AllOk) {
                res = license.check();
                if (res.getId() < Result.LastDay.getId()) {
                    newLicense = "";
                    res = (res == Result.LicenseExpired) ? Result.DeviceNotAuthorized : res;
                }

                if (newLicense != null) {
                    onNewLicense.run();
                }
            }
        }

        return (lastDayOffline && res.getId() < Result.LastDay.getId()) ? Result.LastDay : res;
    }

    private String encodeDevId(String id) {
        if (id != null && id.length() > 0) {
            try {
                MessageDigest md;
                md = MessageDigest.getInstance("MD5");
                md.update(id.getBytes());
                return bin2hex(md.digest());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    private Result requestLicense() {
        final long ts = (System.currentTimeMillis() + currentDelta) / 1000 - TIME_OFFSET;
        byte[] respBody = null;

        try {
            String url = getUrl();
            if (url == null) return Result.CertificateBroken;

            byte[] reqBody = getReqBody(ts);
            respBody = doRequest(url, reqBody);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return Result.CertificateBroken;
        } catch (IOException e) {
            e.printStackTrace();
            return Result.LicenseServerNotFound;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String resp = verifyResponse(respBody, ts);

            if (resp != null) {
                for (Pair<String, String> pair : parseNameValue(resp, (char) 2, ':')) {
                    if (pair.first.equals(checkLicenseMethod)) {
                        newLicense = License.makeString(bin2hex(cert.getSignature()), pair.second);
                        license = new License(newLicense, serverPk, (int) (currentDelta / 1000));
                        return Result.AllOk;
                    }
                }
            } else {
                return Result.LicenseBroken;
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return Result.LicenseBroken;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Result.DeviceNotAuthorized;
    }

    private static ArrayList<Pair<String, String>> parseNameValue(String nvs, char rowDelim, char colDelim) {
        ArrayList<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
        int sz = nvs.length();
        int i = 0;
        while (i < sz) {
            int j = nvs.indexOf(rowDelim, i);
            if (j < 0) j = sz;

            String nv = nvs.substring(i, j);
            int k = nv.indexOf(colDelim);
            result.add(new Pair<String, String>(nv.substring(0, k), nv.substring(k + 1)));
            i = j + 1;
        }
        return result;
    }

    private String verifyResponse(byte[] response, long localTime) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        String respStr = new String(response);
        int sig_i = respStr.lastIndexOf((char) 2);
        if (sig_i > 1) {
            String sigHex = respStr.substring(sig_i + 1);
            String msg = respStr.substring(0, sig_i);
            if (msg.startsWith("id:")) {
                sig_i = msg.indexOf((char) 2);
                long serverTime = localTime + Long.decode(msg.substring(3, sig_i));
                if (sigHex.length() == 256) {
                    byte[] timeBytes = new byte[8];
                    ByteBuffer bb = ByteBuffer.wrap(timeBytes);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    bb.putLong(serverTime);

                    byte[] msgBytes = msg.getBytes();
                    byte[] sigBytes = hex2bin(sigHex);

                    Signature signer = Signature.getInstance("SHA1withRSA");
                    signer.initVerify(serverPk);
                    signer.update(msgBytes);
                    signer.update(timeBytes);

                    if (signer.verify(sigBytes)) return msg.substring(sig_i + 1);
                }
            }
        }
        return null;
    }

    private byte[] doRequest(String urlString, byte[] reqData) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(reqData.length);
        OutputStream os = conn.getOutputStream();
        os.write(reqData);
        os.flush();
        os.close();

        BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int rdLen = 0;
        while (rdLen >= 0) {
            rdLen = is.read(reqData);
            if (rdLen > 0) baos.write(reqData, 0, rdLen);
        }
        is.close();

        return baos.toByteArray();
    }

    private byte[] getReqBody(long ts) throws GeneralSecurityException, UnsupportedEncodingException {
        String data = getReqData();
        ArrayList<Pair<String, String>> nvs = new ArrayList<Pair<String, String>>();
        nvs.add(new Pair<String, String>(checkLicenseMethod, data));
        return getReqBody(nvs, ts).getBytes();
    }

    private String getReqBody(ArrayList<Pair<String, String>> data, long ts) throws GeneralSecurityException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        StringBuilder sb = new StringBuilder();
        String ids = "";
        for (Pair<String, String> p : data) {
            sb.append(URLEncoder.encode(p.first, "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(p.second, "UTF-8"));
            sb.append('&');
            ids += p.first + ",";
            md.update(p.first.getBytes());
            md.update(p.second.getBytes());
        }

        int di = (md.getDigestLength() + 7) / 8 * 8;
        byte[] digest = new byte[di + 8];
        md.digest(digest, 0, digest.length);
        ByteBuffer bb = ByteBuffer.wrap(digest);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putLong(di, ts);
        digest = bb.array();

        RSAPublicKey pk = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(
                        new BigInteger(1, Base64.decode(clientKeyPublicModulus, Base64.DEFAULT)),
                        new BigInteger(1, Base64.decode(clientKeyPublicExp, Base64.DEFAULT))));

        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pk);
        String sign = ids + bin2hex(cipher.doFinal(digest));
        sb.append(URLEncoder.encode("sign", "UTF-8"));
        sb.append('=');
        sb.append(URLEncoder.encode(sign, "UTF-8"));

        return sb.toString();
    }

    private String getUrl() throws CertificateParsingException {
        Collection<List<?>> altNames = cert.getIssuerAlternativeNames();
        String url = null;
        for (List item : altNames) {
            if ((Integer) item.get(0) == 6) {
                url = (String) item.get(1);
                break;
            }
        }
        return url;
    }

    private String getReqData() {
        DeviceSpecs deviceSpecs = SLClient.deviceSpecs;
        String sn = bin2hex(cert.getSerialNumber().toByteArray());
        return "clientId=" + projId +
                "\u0001certSN=" + sn +
                "\u0001orgsId=" + orgsId +
                "\u0001mmuId=" + mmuId +
                "\u0001merchName=" + name +
                "\u0001osDevId=" + encodeDevId(deviceSpecs.androidId) +
                "\u0001IMEI=" + encodeDevId(deviceSpecs.imei) +
                "\u0001WiFiMAC=" + encodeDevId(deviceSpecs.wifiMac) +
                "\u0001Hardware=" + deviceSpecs.hardware +
                "\u0001OS=" + deviceSpecs.os +
                "\u0001AppVersion=" + appVer;
    }

    public String getNewLicense() {
        return newLicense;
    }

    private static final int TIME_OFFSET = 1114113600;
    private static final int TIME_OFFSET_D = 1114041600;

    private static class License {
        public int from;
        public int till;
        public int expiration;
        public int delta;
        public String certSignature;

        public License(String licenseString, PublicKey serverPk, int delta) {
            this.delta = delta;
            from = 0;
            till = -1;
            expiration = -1;

            if (licenseString != null) {
                int i = licenseString.indexOf((char) 1);
                if (i > 0 && (i & 1) == 0) {
                    certSignature = licenseString.substring(0, i);
                    String data = getData(licenseString.substring(i + 1), serverPk);
                    if (data != null) {
                        for (Pair<String, String> pair : parseNameValue(data, (char) 1, '=')) {
                            if (pair.first.equals("till")) {
                                till = Integer.parseInt(pair.second);
                            } else if (pair.first.equals("from")) {
                                from = Integer.parseInt(pair.second);
                            } else if (pair.first.equals("expiration")) {
                                expiration = Integer.parseInt(pair.second);
                            }
                        }
                    }
                }
            }
        }

        private byte[] toByteArray(int i, int sz) {
            byte bytes[] = new byte[sz];
            ByteBuffer bb = ByteBuffer.wrap(bytes);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putInt(0, i);
            return bytes;
        }

        private String getData(String licHex, PublicKey pk) {
            String result = null;
            int licSz = licHex.length();
            if (licSz > 264 && (licSz & 1) == 0) {
                byte[] licBin = hex2bin(licHex);

                ByteBuffer licBB = ByteBuffer.wrap(licBin);
                licBB.order(ByteOrder.LITTLE_ENDIAN);
                int iv = licBB.getInt(128);
                int key = calcShifted2(iv);

                try {
                    Signature verifier = Signature.getInstance("SHA1withRSA");
                    verifier.initVerify(pk);
                    verifier.update(licBin, 128, licBin.length - 128);
                    if (verifier.verify(licBin, 0, 128)) {
                        Cipher decr = Cipher.getInstance("AES/CBC/PKCS7Padding");
                        decr.init(Cipher.DECRYPT_MODE, new SecretKeySpec(toByteArray(key, 32), "AES"), new IvParameterSpec(toByteArray(iv, 16)));
                        byte[] data = decr.doFinal(licBin, 132, licBin.length - 132);
                        result = new String(data, 0, data.length);
                    }
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }

            }

            return result;
        }

        public static String makeString(String cert, String data) {
            return cert + (char) 1 + data;
        }

        int calcShifted2(int iv) {
            int t = ((int) (System.currentTimeMillis() / 1000) + delta - TIME_OFFSET_D) / 24 / 3600;
            t += (iv ^= 0x20050421) & 0xFFFF;
            t /= iv >> 16 & 0xFFFF;
            t ^= 0x20050421;
            return t;
        }

        public Result check() {
            int cur = ((int) (System.currentTimeMillis() / 1000) + delta - TIME_OFFSET_D) / 24 / 3600;
            if (cur >= expiration || expiration < from || cur < from - 1)
                return Result.LicenseExpired;
            else if (till <= cur) return Result.LastDay;

            return Result.AllOk;
        }

        public boolean dropCoin() {
            int now = (int) (System.currentTimeMillis() / 1000) + delta;
            int from = this.from;
            int d = till - from;
            int counter = (now - TIME_OFFSET_D) / 24 / 3600 - from;

            if (counter < 0 || d <= counter)
                return true;

            Random generator = new Random(now);
            double r = generator.nextDouble() * (d * d);
            return r < counter * counter;
        }
    }

    public enum Result {
        AllOk(1, R.string.error_license_all_ok),
        LastDay(0, R.string.error_license_last_day),
        LicenseExpired(-6, R.string.error_license_expired),
        CertificateBroken(-7, R.string.error_license_certificate_broken),
        DeviceNotAuthorized(-8, R.string.error_license_device_not_authorized),
        LicenseServerNotFound(-10, R.string.error_license_server_not_found),
        LicenseBroken(-11, R.string.error_license_license_broken);

        private final int mId;
        private final int mDescId;

        Result(int id, int descId) {
            this.mId = id;
            this.mDescId = descId;
        }

        public int getId() {
            return mId;
        }

        public String getDescription(Context ctx) {
            return ctx.getString(mDescId);
        }
    }

    private static DeviceSpecs deviceSpecs;

    public static synchronized void init(Context ctx) {
        if (deviceSpecs == null) {
            deviceSpecs = DeviceSpecs.get(ctx);
        }
    }

    public static byte[] hex2bin(String hex) {
        int sz = hex.length() / 2;
        byte[] result = new byte[sz];
        for (int i = 0; i < sz; i++) {
            int hi = hex.charAt(i * 2), low;
            if (hi >= 'A' && hi <= 'F') hi -= 'A' - 10;
            else if (hi >= 'a' && hi <= 'f') hi -= 'a' - 10;
            else hi -= '0';
            hi <<= 4;

            low = hex.charAt(i * 2 + 1);
            if (low >= 'A' && low <= 'F') low -= 'A' - 10;
            else if (low >= 'a' && low <= 'f') low -= 'a' - 10;
            else low -= '0';

            result[i] = (byte) (hi | low);
        }
        return result;
    }

    public static String bin2hex(byte[] bin) {
        StringBuilder sb = new StringBuilder(bin.length * 2);

        for (byte b : bin) {
            sb.append(Integer.toHexString((b >> 4) & 0x0F));
            sb.append(Integer.toHexString(b & 0x0F));
        }

        return sb.toString().toUpperCase();
    }
}
