/*
 * Converts between vCard text and the app's ContactsData value objects, using the a_vcard parser
 * and composer. readVcard parses one card into a ContactsData: it decodes quoted-printable values
 * for version 2.1 and maps TYPE parameters and IM property names to numeric type codes.
 * makeVcardString goes the other way and writes 2.1 or 3.0 text. readVCardString splits a
 * multi-card string on END:VCARD and passes each piece to readVcard. CRLF_PLACEHOLDER links both
 * directions: 2.1 output has its line breaks replaced by it, and readVcard turns it back into CRLF
 * before parsing, so text from makeVcardString(..., true) can be read back.
 */
package com.fenvatia.imdemo.util;

import a_vcard.android.provider.Contacts;
import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardComposer;
import a_vcard.android.syncml.pim.vcard.VCardException;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvatia.imdemo.controller.vo.Address;
import com.fenvatia.imdemo.controller.vo.ContactsData;
import com.fenvatia.imdemo.controller.vo.Email;
import com.fenvatia.imdemo.controller.vo.IM;
import com.fenvatia.imdemo.controller.vo.NickName;
import com.fenvatia.imdemo.controller.vo.Organization;
import com.fenvatia.imdemo.controller.vo.Phone;
import com.fenvatia.imdemo.controller.vo.Website;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.QuotedPrintableCodec;

/**
 * All members are static and no instance state is kept; the only shared state is the codec field.
 */
public class VCardController {

    /**
     * Stands in for CRLF so 2.1 output fits on one line. The surrounding spaces are part of the
     * token, so replace() only matches the exact string including them.
     */
    public static final String CRLF_PLACEHOLDER = " 0x0D0x0A ";
    
    /**
     * Shared by every readVcard call. It is public and not final, so reassigning it changes
     * decoding for all callers.
     */
    public static QuotedPrintableCodec mQuotedPrintableCodec = new QuotedPrintableCodec();

    /**
     * 读取Vcard数据
     * 
     * @param vCardStr
     * @return 解析失败时为 null
     */
    public static ContactsData readVcard(String vCardStr) {
        // Empty input returns null before any parser is created, the same result a caller gets for
        // a parse failure.
        if (StringUtil.isEmpty(vCardStr)) {
            return null;
        }

        VCardParser parser = new VCardParser();
        VDataBuilder builder = new VDataBuilder();
        // These hold a caught exception until after the try, so both kinds of failure end in the
        // same null return.
        VCardException vE = null;
        IOException iO = null;
        boolean parsed;
        ContactsData mContactsData = null;
        // This must run before parsing, or the CRLF_PLACEHOLDER text would reach the parser in place
        // of line breaks.
        vCardStr = vCardStr.replace(CRLF_PLACEHOLDER, "\r\n");
        // try parse the string.
        try {
            // 解析vcard字符串
            parsed = parser.parse(vCardStr, "UTF-8", builder);
            // A false result is turned into VCardException so it takes the null path below.
            if (!parsed) {
                throw new VCardException("Could not parse vCard");
            }

            // Created before any decoding runs, so when the DecoderException handler returns this
            // object it is never null.
            mContactsData = new ContactsData();

            List<VNode> pimContacts = builder.vNodeList;
            // Declared outside both loops, so once a VERSION:2.1 property is seen it stays set for
            // every later property, including those of later cards in the same string. Properties
            // that come before the VERSION line are not decoded.
            boolean isVcard21 = false;
            // Every VNode writes into the same ContactsData, so a string holding several cards
            // yields one merged contact; readVCardString splits the text first so each card gets
            // its own object.
            for (VNode contact : pimContacts) {
                ArrayList<PropertyNode> props = contact.propList;
                for (PropertyNode pn : props) {
                    String propValue = pn.propValue;

                    if ("VERSION".equals(pn.propName)
                            && "2.1".equals(pn.propValue)) {
                        isVcard21 = true;
                    }

                    // LOGO is left undecoded because its image is taken from propValue_bytes, not
                    // propValue.
                    if (isVcard21
                            && !"LOGO".equals(pn.propName)) {
                        // 21格式的编码解码
                        propValue = mQuotedPrintableCodec.decode(propValue);
                    }
                    // Each branch matches one property name, and names with no branch are ignored.
                    // FN overwrites any earlier value, so the last FN wins.
                    if ("FN".equals(pn.propName)) {
                        mContactsData.name.fullName = propValue;
                    } else if ("X-NICKNAME".equals(pn.propName)) {
                        NickName nickName = new NickName();
                        nickName.nickName = propValue;
                        mContactsData.nickName.add(nickName);
                    } else if ("EMAIL".equals(pn.propName)) {
                        // One Email is added per TYPE parameter: HOME gives 1, WORK gives 2, CELL
                        // gives 4, anything else gives 3. For example, TYPE=HOME,WORK adds the
                        // same address twice, with types 1 and 2.
                        Iterator<String> ite = pn.paramMap_TYPE.iterator();
                        while (ite.hasNext()) {
                            String strEmailType = ite.next();
                            if (strEmailType.equals("HOME")) {
                                Email email = new Email();
                                email.type = 1;
                                email.email = propValue;
                                mContactsData.email.add(email);
                                continue;
                            }
                            if (strEmailType.equals("WORK")) {
                                Email email = new Email();
                                email.type = 2;
                                email.email = propValue;
                                mContactsData.email.add(email);
                                continue;
                            }
                            if (strEmailType.equals("CELL")) {
                                Email email = new Email();
                                email.type = 4;
                                email.email = propValue;
                                mContactsData.email.add(email);
                                continue;
                            }
                            Email email = new Email();
                            email.type = 3;
                            email.email = propValue;
                            mContactsData.email.add(email);
                        }
                        // With no TYPE parameter the loop above adds nothing, so a single entry of
                        // type 3 is added here.
                        if (pn.paramMap_TYPE.size() == 0) {
                            Email email = new Email();
                            email.type = 3;
                            email.email = propValue;
                            mContactsData.email.add(email);
                        }
                    } else if ("TEL".equals(pn.propName)) {
                        // Only two TYPE values are kept: the first one iterated and the last of
                        // the rest, so with three types the middle one is lost. The empty-string
                        // defaults let the branches below test that no second type exists.
                        String phoneTypeOne = "";
                        String phoneTypeTwo = "";
                        Iterator<String> ite = pn.paramMap_TYPE.iterator();
                        int theFirstOne = 1;
                        while (ite.hasNext()) {
                            if (theFirstOne == 1) {
                                theFirstOne++;
                                phoneTypeOne = ite.next();
                                continue;
                            }
                            phoneTypeTwo = ite.next();
                        }

                        // Most types match only when there is no second type. CELL matches
                        // whatever the second type is, while MOBILE needs none. FAX is the only
                        // type that requires a second one: WORK gives 4 and HOME gives 5. For
                        // example, TEL;TYPE=HOME,VOICE falls through to type 7, as does a TEL with
                        // no TYPE at all.
                        if ("HOME".equals(phoneTypeOne) && "".equals(phoneTypeTwo)) {
                            Phone phone = new Phone();
                            phone.type = 1;
                            phone.number = propValue;
                            mContactsData.phone.add(phone);
                        } else if ("CELL".equals(phoneTypeOne)
                                || ("MOBILE".equals(phoneTypeOne) && "".equals(phoneTypeTwo))) {
                            Phone phone = new Phone();
                            phone.type = 2;
                            phone.number = propValue;
                            mContactsData.phone.add(phone);
                        } else if ("WORK".equals(phoneTypeOne) && "".equals(phoneTypeTwo)) {
                            Phone phone = new Phone();
                            phone.type = 3;
                            phone.number = propValue;
                            mContactsData.phone.add(phone);
                        } else if ("PAGER".equals(phoneTypeOne) && "".equals(phoneTypeTwo)) {
                            Phone phone = new Phone();
                            phone.type = 6;
                            phone.number = propValue;
                            mContactsData.phone.add(phone);
                        } else if ("OTHER".equals(phoneTypeOne) && "".equals(phoneTypeTwo)) {
                            Phone phone = new Phone();
                            phone.type = 7;
                            phone.number = propValue;
                            mContactsData.phone.add(phone);
                        } else if ("FAX".equals(phoneTypeOne) && "WORK".equals(phoneTypeTwo)) {
                            Phone phone = new Phone();
                            phone.type = 4;
                            phone.number = propValue;
                            mContactsData.phone.add(phone);
                        } else if ("FAX".equals(phoneTypeOne) && "HOME".equals(phoneTypeTwo)) {
                            Phone phone = new Phone();
                            phone.type = 5;
                            phone.number = propValue;
                            mContactsData.phone.add(phone);
                        } else {
                            Phone phone = new Phone();
                            phone.type = 7;
                            phone.number = propValue;
                            mContactsData.phone.add(phone);
                        }
                    } else if ("ORG".equals(pn.propName)) {
                        // Each ORG starts a new Organization with no title; its type is not set
                        // here.
                        Organization organization = new Organization();
                        organization.name = propValue;
                        mContactsData.organization.add(organization);
                    } else if ("TITLE".equals(pn.propName)) {
                        // A TITLE fills the first organization whose title is still empty per
                        // StringUtil.isEmpty, so titles pair with ORGs in order. A TITLE with no
                        // such organization, for example one that comes before any ORG, is
                        // dropped.
                        for (Organization organization : mContactsData.organization) {
                            if (StringUtil.isEmpty(organization.title)) {
                                organization.title = propValue;
                                break;
                            }
                        }
                    } else if ("BDAY".equals(pn.propName)) {
                        // Stored as the raw text; no date parsing is done.
                        mContactsData.birthday.birthday = propValue;
                    } else if ("ADR".equals(pn.propName)) {
                        // Like EMAIL, one Address is added per TYPE (WORK gives 2, HOME gives 1,
                        // anything else gives 3), but an ADR with no TYPE adds nothing. The
                        // semicolons between structured parts are removed, so the parts are joined
                        // with no separator: ";;Main St;Town" becomes "Main StTown".
                        Iterator<String> ite = pn.paramMap_TYPE.iterator();
                        while (ite.hasNext()) {
                            String strAddressType = ite.next();
                            propValue = propValue.replace(";", "");
                            if (strAddressType.equals("WORK")) {
                                Address address = new Address();
                                address.address = propValue;
                                address.type = 2;
                                mContactsData.address.add(address);
                                continue;
                            }
                            if (strAddressType.equals("HOME")) {
                                Address address = new Address();
                                address.address = propValue;
                                address.type = 1;
                                mContactsData.address.add(address);
                                continue;
                            }
                            Address address = new Address();
                            address.address = propValue;
                            address.type = 3;
                            mContactsData.address.add(address);
                        }
                    } else if (Contacts.IM.AIM.equals(pn.propName)) {
                        IM im = new IM();
                        im.type = 0;
                        im.im = propValue;
                        mContactsData.im.add(im);
                    } else if (Contacts.IM.GTALK.equals(pn.propName)) {
                        IM im = new IM();
                        im.type = 5;
                        im.im = propValue;
                        mContactsData.im.add(im);
                    } else if (Contacts.IM.ICQ.equals(pn.propName)) {
                        IM im = new IM();
                        im.type = 6;
                        im.im = propValue;
                        mContactsData.im.add(im);
                    } else if (Contacts.IM.JABBER.equals(pn.propName)) {
                        IM im = new IM();
                        im.type = 7;
                        im.im = propValue;
                        mContactsData.im.add(im);
                    } else if (Contacts.IM.MSN.equals(pn.propName)) {
                        IM im = new IM();
                        im.type = 1;
                        im.im = propValue;
                        mContactsData.im.add(im);
                    } else if (Contacts.IM.QQ.equals(pn.propName)) {
                        IM im = new IM();
                        im.type = 4;
                        im.im = propValue;
                        mContactsData.im.add(im);
                    } else if (Contacts.IM.SKYPE.equals(pn.propName)) {
                        IM im = new IM();
                        im.type = 3;
                        im.im = propValue;
                        mContactsData.im.add(im);
                    } else if (Contacts.IM.YAHOO.equals(pn.propName)) {
                        IM im = new IM();
                        im.type = 2;
                        im.im = propValue;
                        mContactsData.im.add(im);
                    } else if ("URL".equals(pn.propName)) {
                        Website website = new Website();
                        website.website = propValue;
                        mContactsData.website.add(website);
                    } else if ("LOGO".equals(pn.propName)) {
                        // Only binary data from the parser is used. BitmapFactory returns null for
                        // bytes it cannot decode, and a later LOGO replaces an earlier bitmap.
                        if (pn.propValue_bytes != null) {
                            mContactsData.bm = BitmapFactory.decodeByteArray(pn.propValue_bytes, 0,
                                    pn.propValue_bytes.length);
                        }
                    }
                }
            }
            return mContactsData;
        } catch (VCardException e) {
            vE = e;
        } catch (IOException e) {
            iO = e;
        } catch (DecoderException e) {
            e.printStackTrace();
            // 解码失败时返回已解析的部分
            return mContactsData;
        }
        // Both exceptions are only printed; the caller just gets null.
        if (vE != null || iO != null) {
            if (vE != null) {
                vE.printStackTrace();
            }
            if (iO != null) {
                iO.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 生成vcard字符串
     * 
     * @return 出错时为空字符串
     */
    public static String makeVcardString(ContactsData mContactsData, boolean is21) {
        // Stays empty when the input is null or any step throws, since the catch below only prints
        // the error.
        String rlt = "";
        if (mContactsData != null) {
            VCardComposer composer = new VCardComposer();
            try {
                ContactStruct contact = new ContactStruct();
                contact.extensionMap = new HashMap<String, List<String>>();

                // An empty full name is written as a fixed default name. A null fullName throws
                // here and ends in the empty-string result.
                contact.name = mContactsData.name.fullName.equals("") ? "未命名" : mContactsData.name.fullName;

                // Organizations and phones pass their stored type codes straight to the composer.
                for (Organization organization : mContactsData.organization) {
                    contact.addOrganization(organization.type, organization.name, organization.title, false);
                }

                for (Phone phone : mContactsData.phone) {
                    contact.addPhone(phone.type, phone.number, null, false);
                }

                for (IM im : mContactsData.im) {
                    // Codes 0 to 7 map back to the same property names readVcard recognises; any
                    // other code is skipped silently.
                    switch (im.type) {
                        case 0:
                            contact.addExtension(new PropertyNode(Contacts.IM.AIM, im.im));
                            break;
                        case 1:
                            contact.addExtension(new PropertyNode(Contacts.IM.MSN, im.im));
                            break;
                        case 2:
                            contact.addExtension(new PropertyNode(Contacts.IM.YAHOO, im.im));
                            break;
                        case 3:
                            contact.addExtension(new PropertyNode(Contacts.IM.SKYPE, im.im));
                            break;
                        case 4:
                            contact.addExtension(new PropertyNode(Contacts.IM.QQ, im.im));
                            break;
                        case 5:
                            contact.addExtension(new PropertyNode(Contacts.IM.GTALK, im.im));
                            break;
                        case 6:
                            contact.addExtension(new PropertyNode(Contacts.IM.ICQ, im.im));
                            break;
                        case 7:
                            contact.addExtension(new PropertyNode(Contacts.IM.JABBER, im.im));
                            break;
                    }
                }

                // Websites are written as URL extension properties, which readVcard reads back
                // into Website entries.
                for (Website website : mContactsData.website) {
                    contact.addExtension(new PropertyNode("URL", website.website));
                }

                // Emails and addresses both go through addContactmethod, told apart by its first
                // argument (1 for email, 2 for address), with their stored type passed through.
                for (Email email : mContactsData.email) {
                    contact.addContactmethod(1, email.type, email.email, null, false);
                }

                for (Address address : mContactsData.address) {
                    contact.addContactmethod(2, address.type, address.address, null, false);
                }

                // The bitmap is re-encoded as PNG, so a photo read from a LOGO is written back in
                // PNG form, and photoType names that same format.
                if (mContactsData.bm != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    mContactsData.bm.compress(Bitmap.CompressFormat.PNG, 100, baos); // bm is the bitmap object
                    byte[] byteArray = baos.toByteArray();

                    contact.photoBytes = byteArray;
                    contact.photoType = "PNG";
                }

                if (is21) {
                    // Only 2.1 output has its CRLFs replaced by CRLF_PLACEHOLDER. 3.0 output keeps
                    // real line breaks.
                    rlt = composer.createVCardByEncode(contact, VCardComposer.VERSION_VCARD21_INT);
                    rlt = rlt.replace("\r\n", CRLF_PLACEHOLDER);
                } else {
                    rlt = composer.createVCard(contact, VCardComposer.VERSION_VCARD30_INT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rlt;
    }

    /**
     * 从一个字符串读取一个或多个名片信息
     * 
     * @param vCardStr
     * @return 输入为空时为 null
     */
    public static List<ContactsData> readVCardString(String vCardStr) {
        // Empty input returns null, while input that holds no complete card returns an empty list.
        if (StringUtil.isEmpty(vCardStr)) {
            return null;
        }

        // 字符串中可能包含多个名片，按 END:VCARD 分隔后逐个解析
        String wholeVCard = vCardStr;

        ContactsData mContactsData = null;
        List<ContactsData> contactsList = new ArrayList<ContactsData>();
        // split drops the END:VCARD delimiters and any trailing empty pieces, so each card gets
        // the delimiter appended again. The last piece is skipped unless the input ends with
        // END:VCARD, as it is then taken to be the text after the final END:VCARD. For example,
        // "BEGIN...END:VCARD\r\n" splits into the card and "\r\n", and only the card is parsed.
        String[] pimContacts = wholeVCard.split("END:VCARD");
        boolean endsWithCard = wholeVCard.endsWith("END:VCARD");
        // split yields no pieces when the input is made only of END:VCARD delimiters, for example
        // "END:VCARD" alone; that case returns null rather than an empty list.
        if (pimContacts.length == 0) {
            return null;
        }
        for (int i = 0; i < pimContacts.length; i++) {
            // With no END:VCARD anywhere in the input, the only piece is also the last one and is
            // skipped, so the result is an empty list.
            if (i != (pimContacts.length - 1) || endsWithCard) {
                // Each piece still begins with any text found between cards, such as a line break,
                // which reaches the parser as part of the card. A card that fails to parse is left
                // out and does not stop the loop.
                mContactsData = VCardController.readVcard(pimContacts[i] + "END:VCARD");
                if (mContactsData != null) {
                    contactsList.add(mContactsData);
                }
            }
        }
        return contactsList;
    }
}
