/*
 * Provides a screen for creating, joining, leaving and sharing a jam through
 * PartyBoxClient.STREAM_CLIENT. The buttons start asynchronous createJam or joinJam calls. Their
 * results and failures are handed back to the game thread with Minecraft.getInstance().execute,
 * which then updates the code field, the clipboard and a status message. The message text and
 * color and the copy-link button's enabled state are shared screen state, and refreshCopyButton
 * re-evaluates that button after every message change and on every frame. Each frame the status
 * panel reads the active jam straight from the stream client, while all positions come from one
 * Layout computed from the current screen size.
 */
package com.melvilin.partybox.gui;

import com.melvilin.partybox.PartyBoxClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PartyBoxJamScreen extends Screen {
    private final Screen parent;
    private EditBox jamField;
    private Button copyLinkButton;
    private String message = "";
    private int messageColor = 0xFF8EA9C0;
    /**
     * Keeps the screen that opened this one so onClose can return to it.
     */
    public PartyBoxJamScreen(Screen parent) { super(PartyBoxUiText.tr("text.partybox.jams")); this.parent = parent; }

    @Override protected void init() {
        // Clearing first stops repeated init calls from stacking duplicate widgets; the field is
        // then re-seeded from the active jam code, so text typed but not saved is not kept.
        clearWidgets();
        Layout l = layout();
        jamField = new EditBox(font, l.contentX(), l.fieldY(), l.contentWidth(), 20, PartyBoxUiText.tr("text.partybox.jam_code"));
        jamField.setMaxLength(5); jamField.setValue(PartyBoxClient.STREAM_CLIENT.getActiveJamCode()); jamField.setHint(PartyBoxUiText.tr("text.partybox.jam_placeholder")); addRenderableWidget(jamField);
        // Two buttons share each row, splitting the content width minus one gap, e.g. (360 - 8) /
        // 2 = 176 pixels each.
        int bw = (l.contentWidth() - l.buttonGap()) / 2;
        addRenderableWidget(Button.builder(PartyBoxUiText.tr("text.partybox.generate_jam"), b -> generateJam()).bounds(l.contentX(), l.generateButtonY(), bw, 20).build());
        copyLinkButton = addRenderableWidget(Button.builder(PartyBoxUiText.tr("text.partybox.jam_copy_link"), b -> copyCurrentJamLink()).bounds(l.contentX() + bw + l.buttonGap(), l.generateButtonY(), bw, 20).build());
        addRenderableWidget(Button.builder(PartyBoxUiText.tr("text.partybox.save"), b -> saveJam()).bounds(l.contentX(), l.footerButtonY(), bw, 20).build());
        addRenderableWidget(Button.builder(PartyBoxUiText.tr("text.partybox.close"), b -> onClose()).bounds(l.contentX() + bw + l.buttonGap(), l.footerButtonY(), bw, 20).build());
        // Runs after every widget exists, because the copy button's state depends on both the
        // field and the button.
        refreshCopyButton();
    }
    /**
     * Shows a loading message, then on success puts the new code in the field, copies the jam URL
     * to the clipboard and reports it copied; failures are mapped through createJamError and leave
     * the screen open.
     */
    private void generateJam(){setMessage(PartyBoxUiText.str("text.partybox.loading"),0xFF8EA9C0);PartyBoxClient.STREAM_CLIENT.createJam().thenAccept(jam->Minecraft.getInstance().execute(()->{jamField.setValue(jam.code());if(minecraft!=null)minecraft.keyboardHandler.setClipboard(jam.url());setMessage(PartyBoxUiText.str("text.partybox.jam_copied"),0xFF69F0AE);refreshCopyButton();})).exceptionally(e->{Minecraft.getInstance().execute(()->setMessage(createJamError(e),0xFFFF6B6B));return null;});}
    /**
     * A blank or null field leaves the current jam and closes with no server call; otherwise it
     * joins, replaces the field with the code the server returned, and closes only on success.
     */
    private void saveJam(){String code=jamField.getValue()==null?"":jamField.getValue().trim();if(code.isBlank()){PartyBoxClient.STREAM_CLIENT.leaveJam();onClose();return;}setMessage(PartyBoxUiText.str("text.partybox.loading"),0xFF8EA9C0);PartyBoxClient.STREAM_CLIENT.joinJam(code).thenAccept(jam->Minecraft.getInstance().execute(()->{jamField.setValue(jam.code());setMessage(PartyBoxUiText.str("text.partybox.jam_joined",jam.code()),0xFF69F0AE);refreshCopyButton();onClose();})).exceptionally(e->{Minecraft.getInstance().execute(()->setMessage(friendlyError(e),0xFFFF6B6B));return null;});}
    private void copyCurrentJamLink(){String url=currentJamUrl();if(url.isBlank()){setMessage(PartyBoxUiText.str("text.partybox.jam_invalid"),0xFFFF6B6B);return;}if(minecraft!=null)minecraft.keyboardHandler.setClipboard(url);setMessage(PartyBoxUiText.str("text.partybox.jam_copied"),0xFF69F0AE);}
    /**
     * Matches markers in the exception message: missing-token, Unauthorized or 403 give the
     * token-required text, and anything else, including a null error or message, gives the
     * invalid-jam text; e.g. "HTTP 403" leads to token required.
     */
    private String friendlyError(Throwable error){String text=error==null||error.getMessage()==null?"":error.getMessage();if(text.contains("Missing username"))return PartyBoxUiText.str("text.partybox.jam_invalid");if(text.contains("Missing token"))return PartyBoxUiText.str("text.partybox.jam_token_required");if(text.contains("Jam not found")||text.contains("404"))return PartyBoxUiText.str("text.partybox.jam_invalid");if(text.contains("Unauthorized")||text.contains("403"))return PartyBoxUiText.str("text.partybox.jam_token_required");return PartyBoxUiText.str("text.partybox.jam_invalid");}
    /**
     * Only token or authorization markers get specific text; every other failure shows the generic
     * create-failed message.
     */
    private String createJamError(Throwable error){String text=error==null||error.getMessage()==null?"":error.getMessage();if(text.contains("Missing token")||text.contains("Unauthorized")||text.contains("403"))return PartyBoxUiText.str("text.partybox.jam_token_required");return PartyBoxUiText.str("text.partybox.jam_create_failed");}
    /**
     * Null is stored as empty, so the render pass treats it as no message and may show the joined
     * line instead.
     */
    private void setMessage(String text,int color){this.message=text==null?"":text;this.messageColor=color;refreshCopyButton();}
    private void refreshCopyButton(){if(copyLinkButton!=null)copyLinkButton.active=!currentJamUrl().isBlank();}
    /**
     * The trimmed, lower-cased field text takes priority; an empty field falls back to the active
     * jam code.
     */
    private String currentJamCode(){String f=jamField==null?"":jamField.getValue();String field=f==null?"":f.trim().toLowerCase();if(!field.isBlank())return field;return PartyBoxClient.STREAM_CLIENT.getActiveJamCode();}
    // Falls back to a web link derived from the stream server address when the active jam link does not apply.
    private String currentJamUrl(){String active=PartyBoxClient.STREAM_CLIENT.getActiveJamCode();String code=currentJamCode();if(!active.isBlank()&&active.equalsIgnoreCase(code)){String activeUrl=PartyBoxClient.STREAM_CLIENT.getActiveJamUrl();if(!activeUrl.isBlank())return activeUrl;}if(code.isBlank())return"";return PartyBoxClient.STREAM_CLIENT.httpBaseUrl()+"/jam/"+code;}
    /**
     * Drops one trailing character at a time until the text plus "..." fits; if every character
     * goes, only "..." is returned.
     */
    private String trimToWidth(String text,int maxWidth){if(text==null||text.isBlank())return"";if(font.width(text)<=maxWidth)return text;String ellipsis="...";String value=text;while(!value.isBlank()&&font.width(value+ellipsis)>maxWidth){value=value.substring(0,value.length()-1);}return value+ellipsis;}
    /**
     * Returns to the parent screen instead of closing all screens.
     */
    @Override public void onClose(){if(minecraft!=null)minecraft.gui.setScreen(parent);}
    /**
     * Refreshes the copy button every frame because the active jam can change outside this screen.
     * Status lines are trimmed to contentWidth - 16 to match their 8-pixel inset on both sides.
     * The message line shows the explicit message first, otherwise the joined text while a jam is
     * active, otherwise nothing.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float pt){Layout l=layout();refreshCopyButton();g.fill(l.panelX(),l.panelY(),l.panelX()+l.panelWidth(),l.panelY()+l.panelHeight(),0xCC151B24);GuiDraw.outline(g,l.panelX(),l.panelY(),l.panelWidth(),l.panelHeight(),0xFF2C3A4A);g.centeredText(font,title,width/2,l.titleY(),0xFFFFFFFF);g.text(font,PartyBoxUiText.tr("text.partybox.jam_code"),l.contentX(),l.labelY(),0xFFFFFFFF,true);g.fill(l.contentX(),l.statusBoxY(),l.contentX()+l.contentWidth(),l.statusBoxY()+l.statusBoxHeight(),0x66101924);GuiDraw.outline(g,l.contentX(),l.statusBoxY(),l.contentWidth(),l.statusBoxHeight(),0xFF263445);g.text(font,PartyBoxUiText.tr("text.partybox.jam_status"),l.contentX()+8,l.statusTitleY(),0xFFFFFFFF,false);boolean active=PartyBoxClient.STREAM_CLIENT.isJamActive();String code=PartyBoxClient.STREAM_CLIENT.getActiveJamCode();String url=PartyBoxClient.STREAM_CLIENT.getActiveJamUrl();if(active&&!code.isBlank()){g.text(font,Component.literal(PartyBoxUiText.str("text.partybox.jam_status_active")),l.contentX()+8,l.statusLine1Y(),0xFF69F0AE,false);g.text(font,Component.literal(trimToWidth(PartyBoxUiText.str("text.partybox.jam_active_code",code),l.contentWidth()-16)),l.contentX()+8,l.statusLine2Y(),0xFF8EA9C0,false);g.text(font,Component.literal(trimToWidth(PartyBoxUiText.str("text.partybox.jam_active_link",url),l.contentWidth()-16)),l.contentX()+8,l.statusLine3Y(),0xFF8EA9C0,false);}else{g.text(font,Component.literal(PartyBoxUiText.str("text.partybox.jam_status_inactive")),l.contentX()+8,l.statusLine1Y(),0xFFFFD166,false);g.text(font,Component.literal(trimToWidth(PartyBoxUiText.str("text.partybox.jam_generate_hint"),l.contentWidth()-16)),l.contentX()+8,l.statusLine2Y(),0xFF8EA9C0,false);}if(!message.isBlank())g.text(font,Component.literal(message),l.contentX(),l.messageY(),messageColor,false);else if(active&&!code.isBlank())g.text(font,Component.literal(PartyBoxUiText.str("text.partybox.jam_joined",code)),l.contentX(),l.messageY(),0xFF69F0AE,false);super.extractRenderState(g,mx,my,pt);}
    /**
     * Content width is width - 48 capped at 360 with a floor of 240, and the panel adds 12 pixels
     * of padding on each side. For example, width 400 gives min(360, 352) = 352, a panel of 376
     * and x = 12. The panel top is centered but never above 8, and every row is a fixed offset
     * from that top.
     */
    private Layout layout(){int pad=12;int panelH=244;int gap=8;int contentW=Math.min(360,width-48);contentW=Math.max(240,contentW);int panelW=contentW+pad*2;int x=(width-panelW)/2;int y=Math.max(8,(height-panelH)/2);int contentX=x+pad;int titleY=y+16;int labelY=y+40;int fieldY=y+58;int messageY=y+160;int statusBoxY=y+86;int statusTitleY=y+94;int line1=y+112;int line2=y+126;int line3=y+140;int statusH=64;int generateY=y+184;int footerY=y+212;return new Layout(x,y,panelW,panelH,contentX,contentW,titleY,labelY,fieldY,messageY,statusBoxY,statusTitleY,line1,line2,line3,statusH,generateY,footerY,gap);}    private record Layout(int panelX,int panelY,int panelWidth,int panelHeight,int contentX,int contentWidth,int titleY,int labelY,int fieldY,int messageY,int statusBoxY,int statusTitleY,int statusLine1Y,int statusLine2Y,int statusLine3Y,int statusBoxHeight,int generateButtonY,int footerButtonY,int buttonGap){}
}
