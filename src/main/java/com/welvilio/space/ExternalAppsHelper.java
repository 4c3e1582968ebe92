/*
 * Routes a link string to an Android activity. handleExternalLink picks one handler by scheme
 * prefix or host substring, testing them in a fixed order where the first match wins. Each
 * app-specific handler asks isAppInstalled whether its package is present. If it is, the handler
 * starts an ACTION_VIEW intent pinned to that package; if not, it starts an unpinned ACTION_VIEW
 * that any app able to handle the URI may take. The class keeps no state, and the open methods
 * catch any exception, log it under TAG and return false.
 */
package com.welvilio.space;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class ExternalAppsHelper {
    
    private static final String TAG = "ExternalAppsHelper";
    
    /**
     * Returns true when getPackageInfo with flags 0 resolves the package, and false on
     * NameNotFoundException; any other exception propagates to the open method that called it,
     * whose catch turns it into false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * True means startActivity returned without throwing, not that anything was shown; the other
     * open methods report success the same way.
     */
    public static boolean openTelegram(Context context, String url) {
        try {
            // Сначала пытаемся открыть в приложении
            if (isAppInstalled(context, "org.telegram.messenger")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Pinning the package skips the chooser; if that app cannot handle the URI,
                // startActivity throws and the method returns false without trying the browser.
                intent.setPackage("org.telegram.messenger");
                context.startActivity(intent);
                return true;
            }
            
            // Если приложения нет, открываем в браузере
            String webUrl = convertTelegramUrlToWeb(url);
            // The fallback is unpinned, so the system resolves the rewritten URI to any app that
            // handles it; if none does, the exception lands in the catch.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            context.startActivity(intent);
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "Error opening Telegram: " + url, e);
            return false;
        }
    }
    
    public static boolean openWhatsApp(Context context, String url) {
        try {
            // Извлекаем номер телефона из URL
            String phone = "";
            String message = "";
            
            if (url.contains("wa.me/")) {
                String[] parts = url.split("wa.me/");
                if (parts.length > 1) {
                    // The split pattern is a regex, hence the escaped question mark; the message
                    // text is kept exactly as written, with no decoding or re-encoding.
                    String[] phoneAndMessage = parts[1].split("\\?text=");
                    phone = phoneAndMessage[0];
                    if (phoneAndMessage.length > 1) {
                        message = phoneAndMessage[1];
                    }
                }
            }
            
            // Проверяем, установлен ли WhatsApp
            if (isAppInstalled(context, "com.whatsapp")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                
                // An empty phone, as for a whatsapp: link with no wa.me/ part, sends the original
                // URL to the app unchanged.
                if (!phone.isEmpty()) {
                    String whatsappUrl = "whatsapp://send?phone=" + phone;
                    if (!message.isEmpty()) {
                        whatsappUrl += "&text=" + message;
                    }
                    intent.setData(Uri.parse(whatsappUrl));
                } else {
                    intent.setData(Uri.parse(url));
                }
                
                intent.setPackage("com.whatsapp");
                context.startActivity(intent);
                return true;
            }
            
            // Если приложения нет, открываем в браузере
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "Error opening WhatsApp: " + url, e);
            return false;
        }
    }
    
    /**
     * Same installed-then-pinned, else-unpinned flow as the handlers below; the URL is passed
     * through untouched in both branches.
     */
    public static boolean openDiscord(Context context, String url) {
        try {
            if (isAppInstalled(context, "com.discord")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage("com.discord");
                context.startActivity(intent);
                return true;
            }
            
            // Если приложения нет, открываем в браузере
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "Error opening Discord: " + url, e);
            return false;
        }
    }
    
    public static boolean openVK(Context context, String url) {
        try {
            if (isAppInstalled(context, "com.vkontakte.android")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage("com.vkontakte.android");
                context.startActivity(intent);
                return true;
            }
            
            // Если приложения нет, открываем в браузере
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "Error opening VK: " + url, e);
            return false;
        }
    }
    
    public static boolean openInstagram(Context context, String url) {
        try {
            if (isAppInstalled(context, "com.instagram.android")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage("com.instagram.android");
                context.startActivity(intent);
                return true;
            }
            
            // Если приложения нет, открываем в браузере
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "Error opening Instagram: " + url, e);
            return false;
        }
    }
    
    public static boolean openTwitter(Context context, String url) {
        try {
            if (isAppInstalled(context, "com.twitter.android")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage("com.twitter.android");
                context.startActivity(intent);
                return true;
            }
            
            // Если приложения нет, открываем в браузере
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "Error opening Twitter: " + url, e);
            return false;
        }
    }
    
    public static boolean openYouTube(Context context, String url) {
        try {
            if (isAppInstalled(context, "com.google.android.youtube")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage("com.google.android.youtube");
                context.startActivity(intent);
                return true;
            }
            
            // Если приложения нет, открываем в браузере
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "Error opening YouTube: " + url, e);
            return false;
        }
    }
    
    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is needed
     * and nothing is dialled automatically.
     */
    public static boolean openPhone(Context context, String phoneNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // The number is concatenated as given; handleExternalLink strips tel: before calling,
            // so tel:+123 becomes +123 there and tel:+123 again here.
            intent.setData(Uri.parse("tel:" + phoneNumber));
            context.startActivity(intent);
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "Error opening phone: " + phoneNumber, e);
            return false;
        }
    }
    
    private static String convertTelegramUrlToWeb(String telegramUrl) {
        if (telegramUrl.startsWith("tg://")) {
            return telegramUrl.replace("tg://", "https://t.me/");
        } else if (telegramUrl.startsWith("telegram://")) {
            return telegramUrl.replace("telegram://", "https://t.me/");
        }
        return telegramUrl;
    }
    
    /**
     * Returns the chosen handler's result, or false when no rule matches; rules are tested top to
     * bottom and the first match wins, so their order decides which app gets an ambiguous link.
     */
    public static boolean handleExternalLink(Context context, String url) {
        Log.d(TAG, "Handling external link: " + url);
        
        try {
            // Телефон
            if (url.startsWith("tel:")) {
                // substring(4) drops the four characters of tel:, and openPhone adds the prefix
                // back.
                String phone = url.substring(4);
                return openPhone(context, phone);
            }
            
            // Telegram
            if (url.startsWith("tg:") || url.startsWith("telegram:") || url.contains("t.me/")) {
                return openTelegram(context, url);
            }
            
            // WhatsApp
            if (url.startsWith("whatsapp:") || url.contains("wa.me/")) {
                return openWhatsApp(context, url);
            }
            
            // Discord
            if (url.startsWith("discord:") || url.contains("discord.gg/") || url.contains("discord.com/invite/")) {
                return openDiscord(context, url);
            }
            
            // VK
            if (url.contains("vk.com/") || url.startsWith("vk:")) {
                return openVK(context, url);
            }
            
            // Instagram
            if (url.contains("instagram.com/") || url.startsWith("instagram:")) {
                return openInstagram(context, url);
            }
            
            // Twitter/X
            if (url.contains("twitter.com/") || url.contains("x.com/") || url.startsWith("twitter:")) {
                return openTwitter(context, url);
            }
            
            // YouTube
            if (url.contains("youtube.com/") || url.contains("youtu.be/") || url.startsWith("youtube:")) {
                return openYouTube(context, url);
            }
            
            return false;
            
        } catch (Exception e) {
            Log.e(TAG, "Error handling external link: " + url, e);
            return false;
        }
    }
}
