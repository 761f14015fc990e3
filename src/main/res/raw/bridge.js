/* Run by MainActivity after each page load: hands a tapped video to FJ.processVideo and a tapped
   image to FJ.processImg. */
(function () {
    if (window.fjBridge) return;
    window.fjBridge = true;
    document.addEventListener('click', function (event) {
        for (var el = event.target; el && el.getAttribute; el = el.parentNode) {
            var store = {};
            try {
                store = JSON.parse(el.getAttribute('data-store') || '{}');
            } catch (e) {
            }
            var src = el.tagName === 'VIDEO' ? el.currentSrc || el.src : store.src;
            if (src) {
                var thumb = el.querySelector('[style*="background"]');
                var image = thumb ? getComputedStyle(thumb).backgroundImage : 'url("' + (el.poster || '') + '")';
                var id = String(store.videoID || src.split('?')[0].split('/').pop()).replace(/\W/g, '_');
                event.preventDefault();
                event.stopPropagation();
                FJ.processVideo(src, id, encodeURIComponent(image));
                return;
            }
            if (el.tagName === 'IMG') {
                FJ.processImg(el.src);
                return;
            }
        }
    }, true);
})();
