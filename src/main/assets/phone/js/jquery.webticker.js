/*
 * The footer ticker's scrolling, in place of the jQuery webTicker plugin the page names (its licence does not
 * cover this app): $(list).webTicker() moves the list's items from right to left, round and round.
 */
(function ($) {
    $.fn.webTicker = function () {
        return this.each(function () {
            var list = $(this);
            var offset = list.parent().width();
            setInterval(function () {
                var width = 0;
                list.children('li').each(function () {
                    width += $(this).outerWidth(true);
                });
                list.css('width', width + 'px');
                offset = offset < -width ? list.parent().width() : offset - 1;
                list.css('transform', 'translateX(' + offset + 'px)');
            }, 25);
        });
    };
})(jQuery);
