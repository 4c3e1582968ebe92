/*
 * Static helpers that run JavaScript in a WebView's current page through evaluateJavascript, each
 * building one self-invoking script from joined string pieces. Two helpers append style elements
 * that restyle the page. One adds preload links for the Leaflet stylesheet and script, one
 * rewrites the viewport and blocks the context menu, and one changes Leaflet defaults once the
 * library has loaded. The pieces are joined without line breaks, so comments inside the scripts
 * must be block comments; a // comment would swallow the rest of the script. No helper records
 * that it ran, so each call adds another style element, link or listener, and everything is lost
 * when a new page loads.
 */
package com.welvilio.space;

import android.webkit.WebView;

/**
 * Has no state; each method acts only on the WebView it is given.
 */
public class WebViewUtils {
    /**
     * Each call reapplies the same fixed values, so repeating it changes nothing further.
     * L.Browser.canvas is Leaflet's flag for canvas support, so setting it true makes Leaflet
     * treat the browser as canvas-capable whatever its own detection found.
     */
    public static void injectLeafletOptimizations(WebView webView) {
        // Nothing happens when the Leaflet global L is not defined yet, so calling this before
        // leaflet.js has run has no effect. The prototype option changes apply to maps created
        // afterwards, and preferCanvas also to a map that has no renderer yet. Otherwise an
        // existing map is touched only through window.map, and only its renderer padding. A
        // padding of 0.1 extends the drawn area by a tenth of the map size beyond the visible view.
        String optimizationScript =
                "javascript:(function() {" +
                        "  if (typeof L !== 'undefined') {" +
                        "    /* Принудительно используем Canvas вместо SVG для лучшей производительности */" +
                        "    L.Browser.canvas = true;" +
                        "    L.Map.prototype.options.preferCanvas = true;" +
                        "    " +
                        "    /* Оптимизация тайлов */" +
                        "    if (window.map && window.map._renderer) {" +
                        "      window.map._renderer.options.padding = 0.1;" +
                        "    }" +
                        "    " +
                        "    /* Отключаем анимации для быстрой загрузки */" +
                        "    if (L.Map.prototype.options) {" +
                        "      L.Map.prototype.options.fadeAnimation = false;" +
                        "      L.Map.prototype.options.zoomAnimation = false;" +
                        "      L.Map.prototype.options.markerZoomAnimation = false;" +
                        "    }" +
                        "  }" +
                        "})();";

        // Like all WebView methods, evaluateJavascript must be called on the thread that owns the
        // WebView, normally the main thread. The leading "javascript:" parses as a statement
        // label, so the function still runs. The null callback discards the result.
        webView.evaluateJavascript(optimizationScript, null);
    }

    // ПРЕДЗАГРУЗКА РЕСУРСОВ В HEAD
    public static void preloadCriticalResources(WebView webView) {
        // Two link elements with rel=preload make the browser start downloading the Leaflet
        // stylesheet and script without applying or running them, so a later tag with the same URL
        // can reuse the download. These are the same two Leaflet URLs that ResourceCacheHelper
        // fetches natively. document.head must already exist when the script runs.
        String preloadScript =
                "javascript:(function() {" +
                        "  var link1 = document.createElement('link');" +
                        "  link1.rel = 'preload';" +
                        "  link1.as = 'style';" +
                        "  link1.href = 'https://unpkg.com/leaflet@1.9.4/dist/leaflet.css';" +
                        "  document.head.appendChild(link1);" +
                        "  " +
                        "  var link2 = document.createElement('link');" +
                        "  link2.rel = 'preload';" +
                        "  link2.as = 'script';" +
                        "  link2.href = 'https://unpkg.com/leaflet@1.9.4/dist/leaflet.js';" +
                        "  document.head.appendChild(link2);" +
                        "})();";

        // Each call appends two more link elements, even if earlier ones for the same URLs are
        // present.
        webView.evaluateJavascript(preloadScript, null);
    }

    // ОПТИМИЗАЦИЯ ДЛЯ МОБИЛЬНЫХ
    public static void optimizeForMobile(WebView webView) {
        // The listener cancels the default action of every contextmenu event on the whole
        // document, and each call registers another one. An existing viewport meta tag is reused,
        // otherwise one is created. Either way its content is overwritten, replacing any page-set
        // values: width follows the device, initial and maximum scale are 1.0, and
        // user-scalable=no turns off pinch zoom.
        String mobileScript =
                "javascript:(function() {" +
                        "  /* Отключаем контекстное меню для ускорения */" +
                        "  document.addEventListener('contextmenu', function(e) { e.preventDefault(); });" +
                        "  " +
                        "  /* Оптимизация viewport */" +
                        "  var viewport = document.querySelector('meta[name=viewport]');" +
                        "  if (!viewport) {" +
                        "    viewport = document.createElement('meta');" +
                        "    viewport.name = 'viewport';" +
                        "    document.head.appendChild(viewport);" +
                        "  }" +
                        "  viewport.content = 'width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no';" +
                        "})();";

        webView.evaluateJavascript(mobileScript, null);
    }

    // Компактные стили интерфейса для мобильных экранов
    public static void injectMobileUIOptimizations(WebView webView) {
        // All the CSS is one single-quoted JavaScript string built from Java pieces with no line
        // breaks, so a single quote added to the CSS would end the string early; the attribute
        // selectors use double quotes for this reason. Every declaration carries !important, so
        // page rules lose unless they are also !important. Between these rules, specificity and
        // then source order decide. The @media block applies only while the viewport is at most
        // 768 CSS pixels wide. The script reads document.body, so the body must exist when it
        // runs.
        String mobileUIScript =
                "javascript:(function() {" +
                        "  var style = document.createElement('style');" +
                        "  style.type = 'text/css';" +
                        "  style.innerHTML = '" +
                        "    /* Общие стили для мобильного интерфейса */" +
                        "    button, .btn, .button, input[type=\"button\"], input[type=\"submit\"] {" +
                        "      padding: 6px 12px !important;" +
                        "      font-size: 14px !important;" +
                        "      min-height: 32px !important;" +
                        "      line-height: 1.2 !important;" +
                        "      border-radius: 6px !important;" +
                        "    }" +
                        "    " +
                        "    /* Уменьшаем отступы для карточек и контейнеров */" +
                        "    .card, .container, .panel {" +
                        "      padding: 8px !important;" +
                        "      margin: 4px !important;" +
                        "    }" +
                        "    " +
                        "    /* Оптимизация для форм */" +
                        "    input, select, textarea {" +
                        "      padding: 6px 8px !important;" +
                        "      font-size: 14px !important;" +
                        "      min-height: 32px !important;" +
                        "    }" +
                        "    " +
                        "    /* Уменьшаем заголовки для экономии места */" +
                        "    h1 { font-size: 1.5em !important; margin: 8px 0 !important; }" +
                        "    h2 { font-size: 1.3em !important; margin: 6px 0 !important; }" +
                        "    h3 { font-size: 1.1em !important; margin: 4px 0 !important; }" +
                        "    " +
                        "    /* Компактные списки */" +
                        "    li { margin: 2px 0 !important; padding: 2px 0 !important; }" +
                        "    ul, ol { margin: 4px 0 !important; padding-left: 16px !important; }" +
                        "    " +
                        "    /* Оптимизация навигации */" +
                        "    .nav, .navbar, .navigation {" +
                        "      padding: 4px 8px !important;" +
                        "      min-height: 40px !important;" +
                        "    }" +
                        "    " +
                        "    .nav-link, .navbar-nav .nav-link {" +
                        "      padding: 4px 8px !important;" +
                        "      font-size: 14px !important;" +
                        "    }" +
                        "    " +
                        "    /* Модальные окна и попапы */" +
                        "    .modal, .popup, .dialog {" +
                        "      padding: 12px !important;" +
                        "    }" +
                        "    " +
                        "    .modal-header, .popup-header {" +
                        "      padding: 8px 12px !important;" +
                        "      font-size: 16px !important;" +
                        "    }" +
                        "    " +
                        "    .modal-body, .popup-body {" +
                        "      padding: 8px 12px !important;" +
                        "    }" +
                        "    " +
                        "    .modal-footer, .popup-footer {" +
                        "      padding: 8px 12px !important;" +
                        "    }" +
                        "    " +
                        "    /* Таблицы - делаем более компактными */" +
                        "    table { font-size: 13px !important; }" +
                        "    th, td { padding: 4px 6px !important; }" +
                        "    " +
                        "    /* Уменьшаем иконки и аватары */" +
                        "    .icon, .fa, [class*=\"icon-\"] {" +
                        "      font-size: 14px !important;" +
                        "    }" +
                        "    " +
                        "    .avatar, .profile-img {" +
                        "      width: 32px !important;" +
                        "      height: 32px !important;" +
                        "    }" +
                        "    " +
                        "    /* Оптимизация для Leaflet карт */" +
                        "    .leaflet-control {" +
                        "      font-size: 12px !important;" +
                        "    }" +
                        "    " +
                        "    .leaflet-control-zoom a {" +
                        "      width: 28px !important;" +
                        "      height: 28px !important;" +
                        "      line-height: 26px !important;" +
                        "      font-size: 16px !important;" +
                        "    }" +
                        "    " +
                        "    .leaflet-popup-content {" +
                        "      margin: 8px 12px !important;" +
                        "      font-size: 13px !important;" +
                        "    }" +
                        "    " +
                        "    .leaflet-popup-close-button {" +
                        "      width: 20px !important;" +
                        "      height: 20px !important;" +
                        "      font-size: 14px !important;" +
                        "    }" +
                        "    " +
                        "    /* Оптимизация для мобильных форм чата/сообщений */" +
                        "    .message, .chat-message {" +
                        "      padding: 6px 8px !important;" +
                        "      margin: 2px 0 !important;" +
                        "      font-size: 14px !important;" +
                        "    }" +
                        "    " +
                        "    .message-input, .chat-input {" +
                        "      padding: 6px 8px !important;" +
                        "      font-size: 14px !important;" +
                        "    }" +
                        "    " +
                        "    /* Адаптивная типографика */" +
                        "    body {" +
                        "      font-size: 14px !important;" +
                        "      line-height: 1.4 !important;" +
                        "    }" +
                        "    " +
                        "    p {" +
                        "      margin: 4px 0 !important;" +
                        "    }" +
                        "    " +
                        "    /* Скрываем лишние элементы на мобильных */" +
                        "    @media (max-width: 768px) {" +
                        "      .d-none-mobile, .hide-mobile {" +
                        "        display: none !important;" +
                        "      }" +
                        "      " +
                        "      .container, .row {" +
                        "        padding-left: 8px !important;" +
                        "        padding-right: 8px !important;" +
                        "      }" +
                        "    }" +
                        "    " +
                        "    /* Улучшение кликабельности на тач-устройствах */" +
                        "    a, button, .btn, [onclick], [role=\"button\"] {" +
                        "      min-height: 44px !important;" +
                        "      min-width: 44px !important;" +
                        "      touch-action: manipulation !important;" +
                        "    }" +
                        "  ';" +
                        "  document.head.appendChild(style);" +
                        "  " +
                        "  /* Добавляем класс для идентификации мобильного устройства */" +
                        "  document.body.classList.add('mobile-optimized');" +
                        "  " +
                        "  console.log('Mobile UI optimizations applied');" +
                        "})();";

        // A cascade example: a plain button first gets min-height 32px. The later touch rule uses
        // the same button selector and sets 44px, so 44px wins by source order.
        // input[type="button"] keeps 32px because the touch rule does not list it. Headings scale
        // from their parent's size, so inside body at 14px, h1 is 1.5 × 14 = 21px, h2 18.2px and
        // h3 15.4px.
        webView.evaluateJavascript(mobileUIScript, null);
    }

    // ДОПОЛНИТЕЛЬНЫЕ ОПТИМИЗАЦИИ
    public static void injectWelviLioSpecificOptimizations(WebView webView) {
        // Appends a separate style element, so call order matters against
        // injectMobileUIOptimizations. On button.search-btn the class selector .search-btn
        // outranks the touch rule's element selector button, giving 36px in any order. On an
        // element with both .btn and .search-btn, both selectors have one class, so the style
        // appended later wins. The result is 36px only if this helper runs after the other.
        String welvilioScript =
                "javascript:(function() {" +
                        "  var style = document.createElement('style');" +
                        "  style.type = 'text/css';" +
                        "  style.innerHTML = '" +
                        "    /* Специфичные стили для WelviLio */" +
                        "    .user-card, .hobby-card, .event-card {" +
                        "      padding: 8px !important;" +
                        "      margin: 6px 0 !important;" +
                        "      border-radius: 8px !important;" +
                        "    }" +
                        "    " +
                        "    .search-btn, .filter-btn, .join-btn {" +
                        "      padding: 6px 10px !important;" +
                        "      font-size: 13px !important;" +
                        "      min-height: 36px !important;" +
                        "    }" +
                        "    " +
                        "    .profile-actions button {" +
                        "      margin: 2px !important;" +
                        "      padding: 4px 8px !important;" +
                        "    }" +
                        "    " +
                        "    /* Компактная панель фильтров */" +
                        "    .filter-panel {" +
                        "      padding: 6px !important;" +
                        "    }" +
                        "    " +
                        "    .filter-item {" +
                        "      margin: 2px 4px !important;" +
                        "      padding: 3px 6px !important;" +
                        "      font-size: 12px !important;" +
                        "    }" +
                        "  ';" +
                        "  document.head.appendChild(style);" +
                        "})();";

        // Nothing removes the injected element, so repeated calls stack identical style elements
        // without changing the outcome.
        webView.evaluateJavascript(welvilioScript, null);
    }
}
