package com.tool;

import com.evvavel.TokenManager;
import com.client.BccsClient;
import com.galvotec.GuideForm;
import com.galvotec.InstallCertForm;
import com.galvotec.LoginForm;
import com.galvotec.NotifiVersionToolDialog;
import com.galvotec.SendCsrForm;
import com.galvotec.WaitingDialog;
import com.viettel.ca.ws.RequestToolOffsetCertResponse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

import lombok.SneakyThrows;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.xml.security.exceptions.Base64DecodingException;

public class ToolCapCtsBCCS {
   private static final Logger logger = Logger.getLogger(ToolCapCtsBCCS.class);
   private GuideForm guideForm;
   public LoginForm loginForm;
   public SendCsrForm sendCsrForm;
   private InstallCertForm installCertForm;
   WaitingDialog waitingDialog;
   public TokenManager clientSession = null;
   public Map certMap = null;
   public String userName = null;
   public String password = null;
   public String token = null;
   public List certList;
   private Long sessionId = null;
   private String lastError = null;
   public String serverUrl = null;
   public String timeExtend = null;
   public String dataRandom = null;
   public static final Color brandRed;
   public static final Color whiteColor;
   public static final Color alertRed;
   public static boolean versionOk;
   public static boolean toolActive;
   private boolean dialogShowing = false;
   NotifiVersionToolDialog notifiVersionDialog;
   public static String versionToolWindow;
   public static String versionDownloadLink;

   public ToolCapCtsBCCS() {
   }

   public static void main(String[] args) {
      // This runs before log4j is configured below.
      initLookAndFeel();
      UIManager.put("ComboBox.background", new ColorUIResource(Color.WHITE));
      ToolCapCtsBCCS toolService = new ToolCapCtsBCCS();

      try {
         System.out.println("Log4JInitServlet is initializing log4j");
         // The path is relative, so it is resolved against the working directory. Without the
         // file, BasicConfigurator sends log output to the console and "Start Program" is not
         // logged.
         String log4jLocation = "configs/log4j.properties";
         File yoMamaYesThisVarNameIsReallyRidiculousYoMama;
         if ((yoMamaYesThisVarNameIsReallyRidiculousYoMama = new File(log4jLocation)).exists()) {
            System.out.println("Initializing log4j with: " + log4jLocation);
            PropertyConfigurator.configure(log4jLocation);
            logger.info("Start Program");
         } else {
            System.out.println("*** " + log4jLocation + " file not found, so initializing log4j with BasicConfigurator");
            BasicConfigurator.configure();
         }
      } catch (Exception e) {
         logger.info("initLog4j ERROR", e);
      }

      if (toolService.waitingDialog == null) {
         toolService.waitingDialog = new WaitingDialog();
         // Close operation 0 ignores the window close button, so this dialog can't be dismissed
         // that way.
         toolService.waitingDialog.setDefaultCloseOperation(0);
         toolService.waitingDialog.ctsTool = toolService;
         // Image paths are relative to the working directory.
         ImageIcon img = new ImageIcon("images/ic_viettel_32.png");
         toolService.waitingDialog.setIconImage(img.getImage());
         toolService.waitingDialog.setTitle("Phần mềm cấp bù thời hạn chứng thư số Example-Sign phiên bản 1.0");
      }

      // The waiting and main dialog tasks run later on the event thread, in submission order. The
      // guide form is shown directly from the calling thread in between.
      toolService.showWaitingDialog();
      toolService.showGuideForm();
      toolService.showMainDialog();
   }

   public final void showMessage(String message) {
      // showMessageDialog blocks until the user closes it, so dialogShowing is true exactly while
      // the message is open. Message type 1 is the information icon.
      this.dialogShowing = true;
      JOptionPane.showMessageDialog(null, message, "Thông báo", 1);
      this.dialogShowing = false;
   }

   public final void showWaitingDialog() {
      SwingUtilities.invokeLater(new WaitingDialogTask(this));
   }

   public final void showMainDialog() {
      SwingUtilities.invokeLater(new MainDialogTask(this));
   }

   public final void showNotifiDialog() {
      // The dialog is created and set up once, then reused on later calls.
      if (this.notifiVersionDialog == null) {
         this.notifiVersionDialog = new NotifiVersionToolDialog();
         this.notifiVersionDialog.setDefaultCloseOperation(0);
         this.notifiVersionDialog.toolCap = this;
         ImageIcon img = new ImageIcon("images/ic_viettel_32.png");
         this.notifiVersionDialog.setIconImage(img.getImage());
         this.notifiVersionDialog.setTitle("Thông báo");
      }

   }

   public final void scheduleInstallCert() {
      SwingUtilities.invokeLater(new InstallCertTask(this));
   }

   public final void showInstallCertForm() {
      if (this.installCertForm == null) {
         this.installCertForm = new InstallCertForm();
         // Close operation 3 exits the whole application when this form is closed.
         this.installCertForm.setDefaultCloseOperation(3);
         this.installCertForm.toolService = this;
         ImageIcon img = new ImageIcon("images/ic_viettel_32.png");
         this.installCertForm.setIconImage(img.getImage());
         this.installCertForm.setTitle("Phần mềm cấp bù thời hạn chứng thư số Example-Sign phiên bản 1.0");
      }

      Toolkit toolkit;
      Dimension dim = (toolkit = Toolkit.getDefaultToolkit()).getScreenSize();
      // This centers the form on screen; a 1920-pixel screen and a 600-pixel form give x = 660.
      int x = (dim.width - this.installCertForm.getWidth()) / 2;
      int y = (dim.height - this.installCertForm.getHeight()) / 2;
      this.installCertForm.setLocation(x, y);
      this.installCertForm.setVisible(true);
   }

   public final void showGuideForm() {
      if (this.guideForm == null) {
         this.guideForm = new GuideForm();
         this.guideForm.setDefaultCloseOperation(3);
         this.guideForm.toolCap = this;
         ImageIcon img = new ImageIcon("images/ic_viettel_32.png");
         this.guideForm.setIconImage(img.getImage());
         this.guideForm.setTitle("Phần mềm cấp bù thời hạn chứng thư số Example-Sign phiên bản 1.0");
      }

      Toolkit toolkit;
      Dimension dim = (toolkit = Toolkit.getDefaultToolkit()).getScreenSize();
      int x = (dim.width - this.guideForm.getWidth()) / 2;
      int y = (dim.height - this.guideForm.getHeight()) / 2;
      this.guideForm.setLocation(x, y);
      this.guideForm.setVisible(true);
   }

   public final void showLoginForm() {
      // The waiting dialog task is queued before the form is set up and the main dialog task after
      // it. invokeLater runs both later on the event thread, in that order.
      this.showWaitingDialog();
      if (this.loginForm == null) {
         this.loginForm = new LoginForm();
         this.loginForm.setDefaultCloseOperation(3);
         this.loginForm.tokenTool = this;
         ImageIcon img = new ImageIcon("images/ic_viettel_32.png");
         this.loginForm.setIconImage(img.getImage());
         this.loginForm.setTitle("Phần mềm cấp bù thời hạn chứng thư số Example-Sign phiên bản 1.0");
      }

      Toolkit toolkit;
      Dimension dim = (toolkit = Toolkit.getDefaultToolkit()).getScreenSize();
      int x = (dim.width - this.loginForm.getWidth()) / 2;
      int y = (dim.height - this.loginForm.getHeight()) / 2;
      this.loginForm.setLocation(x, y);
      this.loginForm.resetForm();
      this.loginForm.refreshUsbList();
      this.loginForm.setVisible(true);
      this.loginForm.updateLoginButtonState();
      this.showMainDialog();
   }

   public final void showSendCsrForm() {
      // Unlike the other forms, a new instance is built on every call and replaces the previous
      // reference.
      this.sendCsrForm = new SendCsrForm();
      this.sendCsrForm.setDefaultCloseOperation(3);
      this.sendCsrForm.toolCap = this;
      ImageIcon img = new ImageIcon("images/ic_viettel_32.png");
      this.sendCsrForm.setIconImage(img.getImage());
      this.sendCsrForm.setTitle("Phần mềm cấp bù thời hạn chứng thư số Example-Sign phiên bản 1.0");
      Toolkit toolkit;
      Dimension dim = (toolkit = Toolkit.getDefaultToolkit()).getScreenSize();
      int x = (dim.width - this.sendCsrForm.getWidth()) / 2;
      int y = (dim.height - this.sendCsrForm.getHeight()) / 2;
      this.sendCsrForm.setLocation(x, y);
      this.sendCsrForm.setVisible(true);
   }

   public final boolean isSessionReady() {
      // This needs both a session object on this instance and the static logged-in state of
      // TokenManager.
      if (this.clientSession != null && TokenManager.isLoggedIn()) {
         return true;
      } else {
         return false;
      }
   }

   public static void exitApp() {
      System.exit(0);
   }

   public static void initLookAndFeel() {
      try {
         String lookAndFeel = null;
         // With these constant tests the system look and feel class is always the one chosen, and
         // the Metal theme block below does not run.
         if ("Metal".equals("System")) {
            lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
         } else if (1 != 0) {
            lookAndFeel = UIManager.getSystemLookAndFeelClassName();
         } else if ("Motif".equals("System")) {
            lookAndFeel = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
         } else if ("GTK".equals("System")) {
            lookAndFeel = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
         } else {
            logger.error("Unexpected value of LOOKANDFEEL specified: System");
            lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
         }

         try {
            UIManager.setLookAndFeel(lookAndFeel);
            if ("Metal".equals("System")) {
               switch("Ocean") {
               case "DefaultMetal":
                  MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
                  break;
               case "Ocean":
                  MetalLookAndFeel.setCurrentTheme(new OceanTheme());
                  break;
               default:
                  break;
               }

               UIManager.setLookAndFeel(new MetalLookAndFeel());
            }
         } catch (UnsupportedLookAndFeelException e) {
            logger.error("Can't use the specified look and feel (" + lookAndFeel + ") on this platform.", e);
            logger.error("Using the default look and feel.");
         } catch (ClassNotFoundException e) {
            logger.error("Couldn't find class for specified look and feel:" + lookAndFeel, e);
            logger.error("Did you include the L&F library in the class path?");
            logger.error("Using the default look and feel.");
         } catch (IllegalAccessException e) {
            logger.error("Couldn't get specified look and feel (" + lookAndFeel + "), for some reason.", e);
            logger.error("Using the default look and feel.");
         } catch (InstantiationException e) {
            logger.error("Couldn't get specified look and feel (" + lookAndFeel + "), for some reason.", e);
            logger.error("Using the default look and feel.");
         }

      } catch (Exception e) {
         logger.error(e);
      }
   }

   private static String encodeCertificate(Certificate cert) {
      try {
         // This produces single-line Base64 of the certificate's encoded bytes. Null is returned
         // when encoding fails, and that null is what the server request then receives.
         byte[] encoded = Base64.encodeBase64(cert.getEncoded());
         return new String(encoded, "UTF-8");
      } catch (CertificateEncodingException | UnsupportedEncodingException e) {
         logger.error(e);
         return null;
      }
   }

   private static Date truncateToDay(Date date) {
      Calendar cal;
      (cal = Calendar.getInstance()).setTime(date);
      // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so only the date
      // in the default time zone remains.
      cal.set(11, 0);
      cal.set(12, 0);
      cal.set(13, 0);
      cal.set(14, 0);
      return cal.getTime();
   }

   /**
    * SneakyThrows lets the ParseException from the date parsing escape without a throws clause.
    */
   @SneakyThrows
   public final void checkCertificates(List list) {
      logger.info("---ToolCapCTSBccs: vao ham checkCert, List<CertCustInfo>");
      if (list == null || list.isEmpty()) {
         return;
      }

      // Every entry gets status set to its list index. Only certificates whose end day equals the
      // fixed offset day are sent to the server; earlier or later ones are labelled locally
      // without any call.
      for(int i = 0; i < list.size(); ++i) {
         ((CertInfo)list.get(i)).status = i;
         // Fixed expiry date that each certificate is compared against
         Date offsetDate = truncateToDay(new SimpleDateFormat("dd/MM/yyyy").parse("2/10/2020"));
         // Both dates are cut to midnight, so a certificate ending at any time on the offset day
         // counts as equal and reaches the server branch.
         Date dateEnd = truncateToDay(((CertInfo)list.get(i)).certificate.getNotAfter());
         if (dateEnd.before(offsetDate)) {
            ((CertInfo)list.get(i)).validity = "Không";
            ((CertInfo)list.get(i)).phoneNumber = "0";
            ((CertInfo)list.get(i)).signatureAlgorithm = "Hết hạn trước ngày 2";
            ((CertInfo)list.get(i)).publicKeyAlgorithm = "10";
            ((CertInfo)list.get(i)).tokenSerial = "2020";
            ((CertInfo)list.get(i)).email = "Chứng thư số đã cấp đủ thời hạn";
            logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + "DateEnd:" + dateEnd);
         } else if (!dateEnd.equals(offsetDate)) {
            ((CertInfo)list.get(i)).validity = "Không";
            ((CertInfo)list.get(i)).phoneNumber = "0";
            ((CertInfo)list.get(i)).signatureAlgorithm = "CTS";
            ((CertInfo)list.get(i)).publicKeyAlgorithm = "mới";
            ((CertInfo)list.get(i)).tokenSerial = "đã cấp bù thành công";
            ((CertInfo)list.get(i)).email = "Chứng thư số đã cấp bù thành công";
            logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + "DateEnd:" + dateEnd);
         } else {
            RequestToolOffsetCertResponse rsp = BccsClient.requestToolOffsetCert("", encodeCertificate(((CertInfo)list.get(i)).certificate));
            if (rsp.getErrorCode().equals("ERR_VERSION_TOOL_CAP_BU")) {
               versionOk = false;
               // Only the part before the first semicolon is kept, so "x;y" gives "x". A value
               // with no semicolon is kept whole.
               String[] arrVersion = rsp.getVersionToolWindow().split(";");
               versionToolWindow = arrVersion[0];
               versionDownloadLink = rsp.getLinkDownloadWindow();
               logger.info("---ToolCapCTSBccs:checkVersion=" + versionOk + "versionToolWindow=" + versionToolWindow + "linkVersionWindow=" + versionDownloadLink);
               // A version rejection stops the loop, so entries after this one keep only their
               // index status. versionOk stays false for the rest of the run because nothing here
               // sets it back.
               break;
            }

            if (rsp.getErrorCode().equals("ERR_ACTIVE_TOOL")) {
               toolActive = false;
               logger.info("---ToolCapCTSBccs:isActive=" + toolActive);
               // As with the version case, the loop stops here and toolActive stays false.
               break;
            }

            // The server time is reparsed from yyyy-MM-dd HH:mm:ss and shown as dd-MM-yyyy,
            // dropping the time of day. A null or empty value leaves ownerName as it was.
            if (rsp.getTimeExtend() != null && !rsp.getTimeExtend().isEmpty()) {
               Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsp.getTimeExtend());
               String dateTimeExtend = (new SimpleDateFormat("dd-MM-yyyy")).format(date);
               ((CertInfo)list.get(i)).ownerName = dateTimeExtend;
            }

            if (rsp.getDataRandom() != null && !rsp.getDataRandom().isEmpty()) {
               ((CertInfo)list.get(i)).taxCode = rsp.getDataRandom();
            }

            // The phoneNumber field receives a status code from "0" to "8" across all branches.
            // Codes not matched below leave the labels unchanged apart from ownerName and taxCode.
            if (rsp.getErrorCode().equals("ERR_TOOL_030")) {
               ((CertInfo)list.get(i)).phoneNumber = "1";
               ((CertInfo)list.get(i)).validity = "Không";
               ((CertInfo)list.get(i)).signatureAlgorithm = "Đã gia hạn";
               ((CertInfo)list.get(i)).publicKeyAlgorithm = "Đã cấp";
               ((CertInfo)list.get(i)).tokenSerial = "Đã cài đặt";
               ((CertInfo)list.get(i)).subject = rsp.getSerialCtsNew();
               ((CertInfo)list.get(i)).issuer = rsp.getSerialCtsOld();
               ((CertInfo)list.get(i)).email = "Chứng thư số đã cài đặt cấp bù thành công";
               logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + ((CertInfo)list.get(i)).email);
            } else if (rsp.getErrorCode().equals("ERR_TOOL_009")) {
               ((CertInfo)list.get(i)).phoneNumber = "2";
               ((CertInfo)list.get(i)).validity = "Có";
               ((CertInfo)list.get(i)).signatureAlgorithm = "Đã gia hạn";
               ((CertInfo)list.get(i)).publicKeyAlgorithm = "Đang cấp";
               ((CertInfo)list.get(i)).tokenSerial = "Chưa cài đặt";
               ((CertInfo)list.get(i)).email = "Chứng thư số đang được cấp";
               logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + ((CertInfo)list.get(i)).email);
            } else if (rsp.getErrorCode().equals("ERR_TOOL_012")) {
               ((CertInfo)list.get(i)).phoneNumber = "3";
               ((CertInfo)list.get(i)).validity = "Có";
               ((CertInfo)list.get(i)).signatureAlgorithm = "Đã gia hạn";
               ((CertInfo)list.get(i)).publicKeyAlgorithm = "Cấp gặp lỗi";
               ((CertInfo)list.get(i)).tokenSerial = "Chưa cài đặt";
               ((CertInfo)list.get(i)).email = "Chứng thư số cấp gặp lỗi";
               logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + ((CertInfo)list.get(i)).email);
            } else if (rsp.getErrorCode().equals("ERR_TOOL_004")) {
               ((CertInfo)list.get(i)).phoneNumber = "4";
               ((CertInfo)list.get(i)).validity = "Có";
               ((CertInfo)list.get(i)).signatureAlgorithm = "Chưa gửi yêu cầu";
               ((CertInfo)list.get(i)).publicKeyAlgorithm = "Chưa cấp";
               ((CertInfo)list.get(i)).tokenSerial = "Chưa cài đặt";
               ((CertInfo)list.get(i)).email = "Chưa thực hiện gửi yêu cầu cấp bù";
               logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + ((CertInfo)list.get(i)).email);
            } else if (rsp.getErrorCode().equals("ERR_TOOL_019")) {
               ((CertInfo)list.get(i)).phoneNumber = "5";
               ((CertInfo)list.get(i)).validity = "Có";
               ((CertInfo)list.get(i)).signatureAlgorithm = "Đã gia hạn";
               ((CertInfo)list.get(i)).publicKeyAlgorithm = "Đã cấp";
               ((CertInfo)list.get(i)).tokenSerial = "Cài đặt lỗi";
               ((CertInfo)list.get(i)).email = "Chứng thư số cài đặt lỗi";
               logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + ((CertInfo)list.get(i)).email);
            } else if ((rsp.getErrorCode().equals("SUCCESS_TOOL_00") || rsp.getErrorCode().equals("ERR_TOOL_031")) && rsp.getCert() != null) {
               ((CertInfo)list.get(i)).phoneNumber = "6";
               ((CertInfo)list.get(i)).validity = "Có";
               ((CertInfo)list.get(i)).signatureAlgorithm = "Đã gia hạn";
               ((CertInfo)list.get(i)).publicKeyAlgorithm = "Đã cấp";
               ((CertInfo)list.get(i)).tokenSerial = "Chưa cài đặt";
               ((CertInfo)list.get(i)).email = "Chứng thư số đã cấp, chưa cài đặt";
               ((CertInfo)list.get(i)).serialNumber = rsp.getCert();
               logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + ((CertInfo)list.get(i)).email);
            } else if ((rsp.getErrorCode().equals("SUCCESS_TOOL_00") || rsp.getErrorCode().equals("SUCCESS_TOOL_00")) && rsp.getCert() == null) {
               ((CertInfo)list.get(i)).phoneNumber = "7";
               ((CertInfo)list.get(i)).validity = "Có";
               ((CertInfo)list.get(i)).signatureAlgorithm = "Chưa gia hạn";
               ((CertInfo)list.get(i)).publicKeyAlgorithm = "Chưa cấp";
               ((CertInfo)list.get(i)).tokenSerial = "Chưa cài đặt";
               ((CertInfo)list.get(i)).email = "Chứng thư số chưa gửi yêu cầu cấp bù";
               logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + ((CertInfo)list.get(i)).email);
            }

            // This is checked on its own after the chain. No code in the chain equals this one, so
            // it never overwrites those results.
            if (rsp.getErrorCode().equals("ERR_TOOL_026")) {
               ((CertInfo)list.get(i)).phoneNumber = "8";
               ((CertInfo)list.get(i)).validity = "Không";
               ((CertInfo)list.get(i)).signatureAlgorithm = "Không thỏa mãn";
               ((CertInfo)list.get(i)).publicKeyAlgorithm = "";
               ((CertInfo)list.get(i)).tokenSerial = "";
               logger.info("---ToolCapCTSBccs:Serial:" + ((CertInfo)list.get(i)).certificate.getSerialNumber() + ((CertInfo)list.get(i)).signatureAlgorithm);
            }
         }
      }

   }

   public static X509Certificate parseCertificate(String cert) {
      CertificateFactory certFactory = null;

      try {
         certFactory = CertificateFactory.getInstance("X.509");
      } catch (CertificateException e) {
         logger.info(e);
      }

      // Null or empty input gives null, as does any Base64 or certificate parse error, which is
      // logged at info level only.
      if (cert != null && !cert.isEmpty()) {
         try {
            byte[] decodedCert = org.apache.xml.security.utils.Base64.decode(cert.getBytes());
            ByteArrayInputStream in = new ByteArrayInputStream(decodedCert);
            X509Certificate certificate = (X509Certificate)certFactory.generateCertificate(in);
            return certificate;
         } catch (Base64DecodingException | CertificateException e) {
            logger.info(e);
            return null;
         }
      } else {
         return null;
      }
   }

   static {
      // brandRed and alertRed share the same RGB value. versionOk and toolActive start true and
      // are only set false by checkCertificates.
      brandRed = new Color(231, 42, 42);
      whiteColor = Color.white;
      alertRed = new Color(231, 42, 42);
      versionOk = true;
      toolActive = true;
      versionToolWindow = "";
      versionDownloadLink = "";
   }
}
