/*
 * Builds and parses mDNS messages for device discovery. The name constructor makes an outgoing
 * query with one ANY question and the next message id. The byte constructors parse a received
 * packet and fold its answers into a DnsDevInfo: port from SRV, ip from A/AAAA, name from PTR, and
 * mac and projection port from TXT. After parsing, getNsdDevInfo returns null for packets without
 * answers or not matched to the service. length sizes the buffer that serialize fills, so the two
 * must agree.
 */
package com.yunos.tvhelper.devmgr.biz.mnds;

import java.util.LinkedList;

public class DNSMessage {

    private DnsDevInfo nsdDevInfo;
    private short messageId;
    private LinkedList<DNSQuestion> questions;
    private LinkedList<DNSAnswer> answers;

    // 标识ID
    private static short nextMessageId;

    public DNSMessage(String name) {
        nsdDevInfo = new DnsDevInfo();
        questions = new LinkedList<DNSQuestion>();
        answers = new LinkedList<DNSAnswer>();
        messageId = nextMessageId++;
        DNSQuestion q = new DNSQuestion(DNSComponent.Type.ANY, name);
        questions.add(q);
    }

    public DNSMessage(byte[] bytes) {
        nsdDevInfo = new DnsDevInfo();
        questions = new LinkedList<DNSQuestion>();
        answers = new LinkedList<DNSAnswer>();
        parse(bytes, 0, bytes.length);
    }

    public DNSMessage(byte[] bytes, int offset, int len, String ip) {
        nsdDevInfo = new DnsDevInfo();
        // The packet's source address is set first and is overwritten if an A or AAAA answer
        // carries an address.
        nsdDevInfo.setIp(ip);
        questions = new LinkedList<DNSQuestion>();
        answers = new LinkedList<DNSAnswer>();
        parse(bytes, offset, len);
    }

    public DnsDevInfo getNsdDevInfo() {
        return nsdDevInfo;
    }

    public void setNsdDevInfo(DnsDevInfo nsdDevInfo) {
        this.nsdDevInfo = nsdDevInfo;
    }

    public int length() {
        // Twelve bytes are the header's six 16-bit fields written first in serialize.
        int length = 12;
        for (DNSQuestion question : questions) {
            length += question.length();
        }

        for (DNSAnswer answer : answers) {
            length += answer.length();
        }

        return length;
    }

    public byte[] serialize() {
        DNSBuffer buffer = new DNSBuffer(length());
        buffer.writeShort(messageId);
        buffer.writeShort(0);    // Flags
        buffer.writeShort(questions.size());
        buffer.writeShort(answers.size());
        buffer.writeShort(0);    // Authorities
        buffer.writeShort(0);    // Additional information

        for (DNSQuestion question : questions) {
            question.serialize(buffer);
        }

        for (DNSAnswer answer : answers) {
            answer.serialize(buffer);
        }

        return buffer.bytes;
    }

    private void parse(byte[] message, int position, int length) {
        DNSBuffer buffer = new DNSBuffer(message, position, length);
        messageId = buffer.readShort();
        // Flags are read and discarded.
        buffer.readShort();
        short nQuestions = buffer.readShort();
        short nAnswers = buffer.readShort();

        // With no answers the method returns before reading the authority and additional counts,
        // leaving questions and answers empty.
        if (nAnswers == 0) {
            nsdDevInfo = null;
            return;
        }

        // Authority and additional counts are skipped; records in those sections are never parsed.
        buffer.readShort();
        buffer.readShort();
        questions.clear();
        for (int i = 0; i < nQuestions; ++i) {
            DNSQuestion q = new DNSQuestion(buffer);
            questions.add(q);
        }

        answers.clear();
        DNSAnswer a = null;
        // a keeps only the most recent answer; just that one is stored in answers after the loop.
        for (int i = 0; i < nAnswers; ++i) {
            a = new DNSAnswer(buffer);

            // 如果是非法返回包，则跳过
            if (a.errorCode != -1) {
                DNSComponent.Type t = a.type;
                if (t.equals(DNSComponent.Type.SRV)) {
                    // An SRV answer's extraData is cast to Integer here.
                    nsdDevInfo.setPort((Integer) a.extraData);
                } else if (t.equals(DNSComponent.Type.A) || t.equals(DNSComponent.Type.AAAA)) {
                    if (null != a.extraData) {
                        nsdDevInfo.setIp((String) a.extraData);
                    }
                } else if (t.equals(DNSComponent.Type.PTR)) {
                    if (null == a.extraData) {
                        // A PTR answer with no name means the packet is not from a matching
                        // device; break stops reading further answers.
                        nsdDevInfo = null;
                        break;
                    }
                    String name = (String) a.extraData;
                    int serviceNameIndex = name.indexOf(MDNSConstants.SERVICE_NAME);
                    // An index of 0 is rejected too, so a name must have a label before the
                    // service name; "LivingRoom._alitv_remote_control._tcp.local" gives index 11
                    // and the name "LivingRoom", without the dot.
                    if (serviceNameIndex <= 0) {
                        nsdDevInfo = null;
                        break;
                    } else {
                        nsdDevInfo.setName(name.substring(0, serviceNameIndex - 1));
                    }
                } else if (t.equals(DNSComponent.Type.TXT)) {
                    if (null != a.txtRecord) {
                        String mac = a.txtRecord.get("deviceid");
                        if (null != mac && mac.length() > 0) {
                            nsdDevInfo.setMac(mac);
                        }

                        String projectionPortStr = a.txtRecord.get("projectionPort");
                        if (null != projectionPortStr && projectionPortStr.length() > 0) {
                            try {
                                int portProject = Integer.parseInt(projectionPortStr);
                                nsdDevInfo.setProjectionPort(portProject);
                            } catch (NumberFormatException e) {

                            }

                        }
                    }
                }
            }
        }

        // a is still null if the loop ran no times, as when the answer count reads as a negative
        // short.
        if (null != a && null != nsdDevInfo) {
            answers.add(a);
        } else {
            // 该设备不是指定设备
            nsdDevInfo = null;
        }

    }

}
