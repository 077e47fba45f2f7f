/*
 * Tests ToolCapCtsBCCS.checkCertificates against a FakeService. Certificates are built to expire
 * on chosen days, and the service answers are queued in call order. The test then reads the status
 * fields that each CertInfo ends with, plus the static version and activity flags. It covers which
 * expiry day causes a service call, how each service code maps to a status code and text, and the
 * early stop when the service reports a newer tool version. Answers are taken in order, so the
 * number queued must match the calls the tool makes.
 */
package com.galvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.tool.CertInfo;
import com.tool.ToolCapCtsBCCS;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

/** The rules the login and install rest on: checkCertificates' day rule and its service codes. */
public class CheckCertificatesTest {

    /**
     * Builds a self-signed certificate with subject CN=Test,UID=MST:1. Validity ends at 15:30 on
     * the given dd/MM/yyyy day and starts 365 days earlier (86400000 ms per day). A fresh 1024-bit
     * RSA key is made on each call, so every certificate has its own key.
     */
    static X509Certificate expiring(String day) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        Date to = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(day + " 15:30");
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name("CN=Test,UID=MST:1"),
                BigInteger.TEN, new Date(to.getTime() - 86400000L * 365), to, new X500Name("CN=Test,UID=MST:1"), pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
    }

    /**
     * Wraps each certificate in a CertInfo of type TAX_CODE with identifier "1", keeping the order
     * of the days given.
     */
    static List<CertInfo> certs(String... days) throws Exception {
        List<CertInfo> list = new ArrayList<>();
        for (String day : days) {
            list.add(new CertInfo("TAX_CODE", "1", expiring(day)));
        }
        return list;
    }

    @Test
    public void onlyTheExtensionDayAsksTheServiceAndEachCodeGivesItsStatus() throws Exception {
        try (FakeService service = new FakeService()) {
            Ui.settings(service.url(), false);
            ToolCapCtsBCCS tool = new ToolCapCtsBCCS();

            // Only the 02/10/2020 entry triggers a service call. The 01/10/2020 and 03/10/2020
            // entries get status 0, each with a different text, without asking, so the one queued
            // answer goes to the third entry.
            List<CertInfo> days = certs("01/10/2020", "03/10/2020", "02/10/2020");
            // timeExtend arrives as yyyy-MM-dd HH:mm:ss and ends up in expectedValidity as
            // dd-MM-yyyy: 2022-10-02 12:00:00 becomes 02-10-2022. dataRandom is copied as is into
            // challenge.
            service.answer("errorCode", "SUCCESS_TOOL_00", "dataRandom", "Y2hhbGxlbmdl", "timeExtend", "2022-10-02 12:00:00");
            tool.checkCertificates(days);
            assertEquals("one service call, for the day only", 1, service.requests.size());
            assertEquals("0", days.get(0).statusCode);
            assertEquals("Chứng thư số đã cấp đủ thời hạn", days.get(0).statusText);
            assertEquals("0", days.get(1).statusCode);
            assertEquals("Chứng thư số đã cấp bù thành công", days.get(1).statusText);
            assertEquals("7", days.get(2).statusCode);
            assertEquals("Có", days.get(2).eligible);
            assertEquals("Y2hhbGxlbmdl", days.get(2).challenge);
            assertEquals("02-10-2022", days.get(2).expectedValidity);

            // Each row holds the service code, the expected statusCode and the expected
            // statusText; ERR_TOOL_026 gives 8 with no text. SUCCESS_TOOL_00 gives 6 here, where
            // the answer carries cert and serials, but gave 7 above, where it carried dataRandom.
            String[][] codes = {
                {"ERR_TOOL_030", "1", "Chứng thư số đã cài đặt cấp bù thành công"},
                {"ERR_TOOL_009", "2", "Chứng thư số đang được cấp"},
                {"ERR_TOOL_012", "3", "Chứng thư số cấp gặp lỗi"},
                {"ERR_TOOL_004", "4", "Chưa thực hiện gửi yêu cầu cấp bù"},
                {"ERR_TOOL_019", "5", "Chứng thư số cài đặt lỗi"},
                {"SUCCESS_TOOL_00", "6", "Chứng thư số đã cấp, chưa cài đặt"},
                {"ERR_TOOL_026", "8", null},
            };
            for (String[] code : codes) {
                // A fresh list for each code, so a status set in the previous round cannot satisfy
                // this round's assertion.
                List<CertInfo> one = certs("02/10/2020");
                service.answer("errorCode", code[0], "cert", "TkVX", "serialCtsNew", "abc", "serialCtsOld", "def");
                tool.checkCertificates(one);
                assertEquals(code[0], code[1], one.get(0).statusCode);
                assertEquals(code[0], code[2], one.get(0).statusText);
            }

            List<CertInfo> two = certs("02/10/2020", "02/10/2020");
            // Only one answer is queued for two certificates because the version error stops the
            // loop, leaving the second entry's statusCode null. versionToolWindow keeps the text
            // before ';' (3.1;note gives 3.1), while the download link is stored whole.
            service.answer("errorCode", "ERR_VERSION_TOOL_CAP_BU", "versionToolWindow", "3.1;note", "linkDownloadWindow", "a;b");
            tool.checkCertificates(two);
            assertFalse(ToolCapCtsBCCS.versionOk);
            assertEquals("3.1", ToolCapCtsBCCS.versionToolWindow);
            assertEquals("a;b", ToolCapCtsBCCS.versionDownloadLink);
            assertNull("the loop stops at a newer version", two.get(1).statusCode);
            // ERR_ACTIVE_TOOL clears toolActive. Like versionOk, it is static, so it stays set for
            // anything else run in the same JVM.
            service.answer("errorCode", "ERR_ACTIVE_TOOL");
            tool.checkCertificates(certs("02/10/2020"));
            assertFalse(ToolCapCtsBCCS.toolActive);
        }
    }
}
