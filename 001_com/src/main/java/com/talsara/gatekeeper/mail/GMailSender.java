package com.talsara.gatekeeper.mail;

import java.io.File;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail through Gmail's SMTP server (SSL, port 465), signed in as the sender.
 */
public class GMailSender extends javax.mail.Authenticator {

    private final String user;
    private final String password;
    private final Session session;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", "smtp.gmail.com");
        props.setProperty("mail.smtp.port", "465");
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.smtp.ssl.enable", "true");
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * One text part and the file as attachment under strFileName. strTo may list several
     * addresses separated by commas.
     */
    public void sendMailMultiPart(String strTo, String strSubject, String strBody, String strFileName, File file) throws MessagingException, java.io.IOException {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(user));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(strTo));
        message.setSubject(strSubject, "UTF-8");

        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(strBody, "UTF-8");

        MimeBodyPart filePart = new MimeBodyPart();
        filePart.attachFile(file);
        filePart.setFileName(strFileName);

        MimeMultipart multipart = new MimeMultipart();
        multipart.addBodyPart(textPart);
        multipart.addBodyPart(filePart);
        message.setContent(multipart);

        Transport.send(message);
    }
}
