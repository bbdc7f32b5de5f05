// Marks the newest version, which the index lists first.
document.addEventListener("DOMContentLoaded", function () {
    var first = document.querySelector(".version");
    if (first) {
        first.className += " latest";
    }
});
