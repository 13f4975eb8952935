/*
 * Adds nothing but its ProviderTag to the library's text message renderer: TextMessage rows are
 * left-aligned, show a portrait, and have no name in the summary.
 */
package com.obritor.conversation.custommsgprivoder;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = TextMessage.class, centerInHorizontal = false, showPortrait = true, showSummaryWithName = false)
public class MyTextMessageItemProvider extends TextMessageItemProvider {

}
