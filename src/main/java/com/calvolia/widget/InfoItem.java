package com.calvolia.widget;

import com.calvolia.adapter.PlatformUtil;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.runtime.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Message item with an id, type, icon sequence and attached bytes; joinTexts and restore use the
 * same field order.
 */
public class InfoItem extends ListItem {
    int id = 0;
    String text = "";
    /**
     * 消息框类型，默认为0
     */
    public byte type = 0;
    private byte iconType = 0;

    /**
     * 消息框附加数据
     */
    public byte[] data = null;

    /**
     * 消息框展示标识
     */
    public byte mode = 0;


    /**
     * 序列形值
     */
    public String icon = Strings.DEFAULT_SEQUENCE;

    /**
     * Unknown names map to 0, the same as "none"; a null name throws.
     */
    public static byte parseMessageType(String type) {
        if (type.equals("error")) {
            return 1;
        } else if (type.equals("question")) {
            return 2;
        } else if (type.equals("information")) {
            return 3;
        } else if (type.equals("warning")) {
            return 4;
        } else if (type.equals("none")) {
            return 0;
        } else {
            return 0;
        }
    }

    public InfoItem() {
        this((byte) 0);
    }

    public InfoItem(byte m) {
        super(2, 1, ScreenConfig.screenWidth);
        // The argument only selects the icon; the type field stays 0.
        setType(m);
        mode = 0;
    }

    /**
     * 消息框附加数据
     *
     * @param data
     */
    public void setData(Object data) {
        this.data = StringUtil.toBytes(data);
    }

    /**
     * 返回消息框ID
     */
    public int getRecordId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * 重置数据
     *
     * @param datas
     */
    public void restore(Object[] datas) {
        //id, sequence, type, iconType, text, data
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            // Null input leaves every field unchanged.
            if (datas == null) {
                return;
            }
            // A byte array in the first slot is the joinTexts layout: int id, UTF icon, byte type,
            // byte iconType, UTF text, then all remaining bytes as data.
            if (datas[0] instanceof byte[]) {
                byte[] bs = (byte[]) datas[0];
                bais = new ByteArrayInputStream(bs);
                dis = new DataInputStream(bais);
                id = dis.readInt();
                icon = dis.readUTF();
                type = dis.readByte();
                iconType = dis.readByte();
                // The icon is chosen from iconType, not from type.
                setType(iconType); //根据类型设置图标
                setText(dis.readUTF());

                // Everything after the text becomes data, so an empty tail gives a zero-length
                // array.
                int len = dis.available();
                data = new byte[len];
                dis.read(data);
            } else {
                // Otherwise the array is read by position as toArray builds it; a wrong element
                // type throws ClassCastException, which is not caught here.
                id = ((Integer) datas[0]).intValue();
                icon = (String) datas[1];
                type = ((Number) datas[2]).byteValue();
                iconType = ((Number) datas[3]).byteValue();
                setType(iconType); //根据类型设置图标
                setText((String) datas[4]);
                data = (byte[]) datas[5];

            }

        } catch (IOException e) {
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Type 0 and values outside 1 to 4 leave the current icon source unchanged.
     */
    public void setType(byte type) {
        switch (type) {
            case 1:
                setIconSource(PageLoader.load(Res.INFO_ICON));
                break;
            case 4:
                setIconSource(PageLoader.load(Res.WARNING_ICON));
                break;
            case 2:
                setIconSource(PageLoader.load(Res.QUESTION_ICON));
                break;
            case 3:
                setIconSource(PageLoader.load(Res.INFO_ICON));
                break;
            default:

                break;
        }
    }

    /**
     * 返回所有Data的合并
     */
    public byte[] joinTexts() {
        // Inverse of the byte array branch of restore; writeUTF fails for icon or text longer than
        // 65535 encoded bytes, and that IOException returns null.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(baos);
            dos.writeInt(id);
            dos.writeUTF(icon);
            dos.writeByte(this.type);
            dos.writeByte(this.iconType);
            dos.writeUTF(this.getText());
            if (data != null) {
                dos.write(data);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Object[] toArray() {
        // Seven slots; the last is always an empty string, and restore reads only the first six.
        Object[] objArray = new Object[7];
        objArray[0] = PlatformUtil.boxInt(id);
        objArray[1] = icon;
        objArray[2] = PlatformUtil.boxByte(type);
        objArray[3] = PlatformUtil.boxByte(iconType);
        objArray[4] = this.getText();
        objArray[5] = data;
        objArray[6] = "";
        return objArray;
    }


    public void setPrimaryText(String text) {
        // Null is ignored, so icon keeps its previous sequence.
        if (text != null)
            icon = text;
    }

    @Override
    public void onFocusChanged(boolean focused) {
        HtmlBuilder.layoutElement(marginLeft, width - marginLeft - marginRight, true, this, paint);
        // Inside a CheckBoxGroup the group is relaid out and the enclosing SwipeView's content
        // length becomes headerHeight plus the group height.
        if (enclosingContainer != null && enclosingContainer instanceof CheckBoxGroup) {
            ((CheckBoxGroup) enclosingContainer).relayout();
            ((SwipeView) ((CheckBoxGroup) enclosingContainer).enclosingContainer)
                    .setContentLength(ScreenConfig.headerHeight
                            + ((CheckBoxGroup) enclosingContainer).getHeight());
        }
    }

    @Override
    public void onDeselected(boolean focused) {
        HtmlBuilder.layoutElement(marginLeft, width - marginLeft - marginRight, false, this, paint);
        if (enclosingContainer != null && enclosingContainer instanceof CheckBoxGroup) {
            ((CheckBoxGroup) enclosingContainer).relayout();
        }
    }

    public void refreshView() {
        // Uses the current focus state instead of a fixed flag, so the layout matches whichever
        // focus handler ran last.
        HtmlBuilder.layoutElement(marginLeft, width - marginLeft - marginRight, isFocusedInParent(), this, paint);
        if (enclosingContainer != null && enclosingContainer instanceof CheckBoxGroup) {
            ((CheckBoxGroup) enclosingContainer).relayout();
        }
    }

    /** The message's heading. */
    public void setTitle(String title) {
        if (title != null) {
            this.text = title;
        }
    }
}
